/*
 * Exposes JVM system properties as an immutable Scala map, copied from the live properties on
 * every call.
 */
package org.mule.weave.v2.model.service

object JVMSystemPropertiesService extends RuntimePropertiesService {
  import collection.JavaConverters._

  override def props(): Map[String, String] = System.getProperties.asScala.toMap
}

package org.mule.weave.v2.model.service

import scala.collection.JavaConverters.propertiesAsScalaMapConverter

/**
 * Provides an abstraction to get the runtime properties set in the JVM.
 */
trait RuntimePropertiesService {

  /**
   * The properties set in our runtime.
   *
   * @return a map with the properties resolved
   */
  def props(): Map[String, String]

}

/**
 * A implementation of the [[RuntimePropertiesService]] that resolves the JVM System properties
 */
object JVMSystemPropertiesService extends RuntimePropertiesService {

  /**
   * Copies the current system properties on every call, so a returned map never reflects later
   * changes.
   */
  override def props(): Map[String, String] = System.getProperties().asScala.toMap

}

/*
 * Exposes the process environment variables as an immutable Scala map built on each call.
 */
package org.mule.weave.v2.model.service

import scala.collection.JavaConverters._

object DefaultEnvironmentService extends EnvironmentService {

  override def envVars(): Map[String, String] = System.getenv().asScala.toMap
}

trait EnvironmentService {

  def envVars(): Map[String, String]

}

/*
 * Runtime settings with no values: every property lookup returns None and there is no parent. Any
 * nested settings section resolves back to this same empty object.
 */
package org.mule.weave.v2.model.service

object EmptySettings extends RuntimeSettings {
  /**
    * The parent of this configuration component
    */
  override def parent: Option[String] = None

  override def booleanProp(name: String): Option[Boolean] = None

  override def stringProp(name: String): Option[String] = None

  override def intProp(name: String): Option[Int] = None

  override def longProp(name: String): Option[Long] = None

  override def doubleProp(name: String): Option[Double] = None

  override def settings(name: String): RuntimeSettings = this
}

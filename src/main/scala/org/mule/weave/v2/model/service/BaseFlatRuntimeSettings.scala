/*
 * Maps typed property lookups onto one string lookup, propValue, for settings kept in a single
 * flat level with no nesting.
 */
package org.mule.weave.v2.model.service

/**
  * Abstracts some operation on top of an settings without hierarchy.
  * Also does the conversion of types
  */
trait BaseFlatRuntimeSettings extends RuntimeSettings {

  def settings(name: String): BaseFlatRuntimeSettings

  override def booleanProp(name: String): Option[Boolean] = {
    // Scala's toBoolean accepts only true or false in any case, so a value such as yes throws
    // IllegalArgumentException instead of giving None.
    propValue(name).map(_.toBoolean)
  }

  override def stringProp(name: String): Option[String] = {
    propValue(name)
  }

  override def intProp(name: String): Option[Int] = {
    // A value that is not a number, such as 12a, throws NumberFormatException rather than
    // returning None.
    propValue(name).map(_.toInt)
  }

  override def longProp(name: String): Option[Long] = {
    propValue(name).map(_.toLong)
  }

  override def doubleProp(name: String): Option[Double] = {
    propValue(name).map(_.toDouble)
  }

  def propValue(name: String): Option[String]
}

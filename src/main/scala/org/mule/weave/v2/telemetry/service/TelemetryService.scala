/*
 * Declares the contract for publishing runtime telemetry events, together with the string
 * constants and helpers used to describe them. An event has a kind (one of the DW.* constants), a
 * source location, an id and a flat data array. In that array, property names alternate with their
 * values. The data overloads build such arrays from one to five name/value pairs, and the property
 * keys below supply the name halves.
 */
package org.mule.weave.v2.telemetry.service

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.Location

trait TelemetryService {

  /**
   * data defaults to an empty array, so an event with no properties needs no extra argument; the
   * EvaluationContext is passed implicitly from the caller's scope.
   */
  def publishEvent(kind: String, location: Location, id: String, data: Array[String] = Array.empty)(implicit ctx: EvaluationContext): Unit

  def flush(): Unit

  def close(): Unit

}

object TelemetryEvent {

  val UNKNOWN_LOCATION = "UNKNOWN"

  val PRE_EXECUTION = "DW.PRE_EXECUTION"
  val POST_EXECUTION = "DW.POST_EXECUTION"
  val START_READING = "DW.START_READING"
  val END_READING = "DW.END_READING"
  val START_WRITING = "DW.START_WRITING"
  val END_WRITING = "DW.END_WRITING"
  val MEMORY_REQUEST = "DW.MEMORY_REQUEST"
  val MEMORY_RELEASE = "DW.MEMORY_RELEASE"

  /**
   * Keys meant for the name positions of a data array.
   */
  val START_POSITION = "sPos"
  val END_POSITION = "ePos"
  val NODE_PROPERTY = "node"
  val NAME_PROPERTY = "name"
  val VARIABLE_PROPERTY = "variable"
  val TYPE_PROPERTY = "type"
  val CLASS_PROPERTY = "class"
  val KIND_PROPERTY = "kind"
  val EXCEPTION_PROPERTY = "exception"

  /**
   * Names go at even indexes and values at odd ones, so data(NAME_PROPERTY, "x") yields
   * Array("name", "x").
   */
  def data(name: String, value: String): Array[String] = {
    val result = new Array[String](2)
    result(0) = name
    result(1) = value
    result
  }

  def data(name: String, value: String, name1: String, value1: String): Array[String] = {
    val result = new Array[String](4)
    result(0) = name
    result(1) = value
    result(2) = name1
    result(3) = value1
    result
  }

  def data(name: String, value: String, name1: String, value1: String, name2: String, value2: String): Array[String] = {
    val result = new Array[String](6)
    result(0) = name
    result(1) = value
    result(2) = name1
    result(3) = value1
    result(4) = name2
    result(5) = value2
    result
  }

  def data(name: String, value: String, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): Array[String] = {
    val result = new Array[String](8)
    result(0) = name
    result(1) = value
    result(2) = name1
    result(3) = value1
    result(4) = name2
    result(5) = value2
    result(6) = name3
    result(7) = value3
    result
  }

  /**
   * The largest overload takes five pairs and fills indexes 0 to 9; a caller with more pairs has
   * to build the array itself in the same alternating layout.
   */
  def data(name: String, value: String, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String, name4: String, value4: String): Array[String] = {
    val result = new Array[String](10)
    result(0) = name
    result(1) = value
    result(2) = name1
    result(3) = value1
    result(4) = name2
    result(5) = value2
    result(6) = name3
    result(7) = value3
    result(8) = name4
    result(9) = value4
    result
  }
}

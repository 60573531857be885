/*
 * Mutable builder that appends values, wrapping plain strings as StringValue, and turns the buffer
 * into an ArrayValue in insertion order.
 */
package org.mule.weave.v2.model.values

import scala.collection.mutable.ArrayBuffer

class ArrayValueBuilder {

  val values = new ArrayBuffer[Value[_]]()

  def add(v: String): ArrayValueBuilder = {
    values += StringValue(v)
    this
  }

  def add(v: Value[_]): ArrayValueBuilder = {
    values += v
    this
  }

  def build(): ArrayValue = ArrayValue(values)
}

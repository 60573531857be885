package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

trait AlreadyMaterializedArrayValue extends ArrayValue {
  /**
   * Already materialized, so materialize returns this same instance.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

class ArrayValueBuilder {

  import scala.collection.mutable.ArrayBuffer

  /**
   * Values are kept in the order they were added.
   */
  val values: ArrayBuffer[Value[_]] = new ArrayBuffer[Value[_]]()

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

/*
 * Models array values over an ArraySeq, and how they are built and materialized. The companion
 * sends every overload to ArraySeqArrayValue, which returns its stored sequence and takes its
 * location from a delegate. Materializing wraps the sequence in a MaterializedArrayValue that
 * keeps the original value as delegate and returns itself on later materialize calls.
 * ArrayValueBuilder collects values in a mutable buffer and turns them into an array value on
 * build.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.ArraySeq
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.ArrayType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * An array: a sequence of values, which may be read lazily.
 */
trait ArrayValue extends Value[ArraySeq] {

  override type T = ArrayType.T

  override def valueType(implicit ctx: EvaluationContext): Type = ArrayType

  /**
   * Materializes the values lazily; the result keeps this value for its location, and the schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[T] = new MaterializedArrayValue(evaluate.materialize(), this, schema)

  /**
   * Copies the elements to an array, eagerly materializes each one and marks the new ArraySeq as
   * materialized; this value stays the location delegate and the schema is kept.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[T] = {
    new MaterializedArrayValue(ArraySeq(evaluate.toArray().map(_.eagerMaterialize), materialized = true), this, schema)
  }

  /**
   * Arrays have no ordering.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), ArrayType)

  /**
   * Equal when the other value is an array with as many values, equal one by one in order.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The accepts check runs first, so the ArraySeq cast only happens on arrays; corresponds is
    // false on a length mismatch, so [1, 2] against [1, 2, 3] gives false.
    ArrayType.accepts(value) && evaluate.toIterator().corresponds(value.evaluate.asInstanceOf[ArraySeq].toIterator())((l, r) => l.equals(r))
  }

  /**
   * Same walk as equals, but each pair of elements is compared with isSimilarTo.
   */
  override protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    ArrayType.accepts(value) && evaluate.toIterator().corresponds(value.evaluate.asInstanceOf[ArraySeq].toIterator())((l, r) => l.isSimilarTo(r))
  }
}

object ArrayValue {

  def apply(values: Seq[Value[_]]): ArrayValue = apply(ArraySeq(values))

  def apply(value: ArraySeq): ArrayValue = apply(value, UnknownLocationCapable, None)

  /**
   * Every other overload ends here; the shorter ones pass UnknownLocationCapable and no schema.
   */
  def apply(value: ArraySeq, delegate: LocationCapable, schema: Option[Schema] = None): ArrayValue = new ArraySeqArrayValue(value, delegate, schema)
}

class ArraySeqArrayValue(value: ArraySeq, val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends ArrayValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = value

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
}

class MaterializedArrayValue(value: ArraySeq, delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends ArraySeqArrayValue(value, delegate, maybeSchema) with AlreadyMaterializedArrayValue

trait AlreadyMaterializedArrayValue extends ArrayValue {
  /**
   * Returning this keeps repeated materialize calls from wrapping the value again.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

/**
 * Mutable and not cleared by build; each add returns the builder so calls can be chained.
 */
class ArrayValueBuilder {

  import scala.collection.mutable.ArrayBuffer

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

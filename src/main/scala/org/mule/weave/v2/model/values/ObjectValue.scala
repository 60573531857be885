/*
 * Models object values over an ObjectSeq of key/value pairs and the stages they pass through. The
 * companion builds an ObjectSeqObjectValue, defaulting to UnknownLocationCapable and no schema.
 * materialize yields a MaterializedObjectValue that returns itself on later materialize calls.
 * Eager materialization yields an EagerMaterializedObjectValue, which returns itself on later
 * eager calls. Each stage keeps the schema and a location delegate.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.structure.ObjectSeq
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.ObjectType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * An object: a sequence of key/value pairs, which may be read lazily.
 */
trait ObjectValue extends Value[ObjectSeq] {

  override type T = ObjectType.T

  override def valueType(implicit ctx: EvaluationContext): Type = ObjectType

  /**
   * Materializes the pairs lazily; the result keeps this value for its location, and the schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[T] = new MaterializedObjectValue(evaluate.materialize(), this, schema)

  /**
   * Eagerly materializes the pairs in one step, skipping the lazy stage, and keeps this value as
   * the location delegate.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[T] = new EagerMaterializedObjectValue(evaluate.eagerMaterialize(), this, schema)

  /**
   * Objects have no ordering.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), ObjectType)

  /**
   * Equal when the other value is an object with as many pairs, equal pair by pair in order.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The accepts check runs first, so the ObjectSeq cast only happens on objects; corresponds is
    // false when pair counts differ or any pair differs, and stops at the first mismatch.
    ObjectType.accepts(value) && evaluate.toIterator().corresponds(value.evaluate.asInstanceOf[ObjectSeq].toIterator())((l, r) => l.equals(r))
  }

  /**
   * Same pairwise walk as equals, but each pair is compared with isSimilarTo.
   */
  override protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    ObjectType.accepts(value) && evaluate.toIterator().corresponds(value.evaluate.asInstanceOf[ObjectSeq].toIterator())((l, r) => l.isSimilarTo(r))
  }
}

object ObjectValue {

  def apply(entries: Array[KeyValuePair]): ObjectValue = apply(ObjectSeq(entries))

  def apply(value: ObjectSeq): ObjectValue = apply(value, UnknownLocationCapable, None)

  /**
   * Every other overload ends here.
   */
  def apply(value: ObjectSeq, delegate: LocationCapable, schema: Option[Schema] = None): ObjectValue = new ObjectSeqObjectValue(value, delegate, schema)
}

trait AlreadyMaterializedObjectValue extends ObjectValue {
  /**
   * Final, so subclasses such as EagerMaterializedObjectValue also keep returning themselves.
   */
  override final def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

class ObjectSeqObjectValue(value: ObjectSeq, val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends ObjectValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = value

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

}

/**
 * Not a subclass of ObjectSeqObjectValue; it stores the sequence itself and exposes the delegate
 * as a val so doEagerMaterialization can reuse it.
 */
class MaterializedObjectValue(val value: ObjectSeq, override val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends AlreadyMaterializedObjectValue with DelegateLocationCapable {
  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = value

  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[ObjectSeq] = {
    // Passes this value's delegate on, not this value itself, so the eager value shares the same
    // location delegate.
    val eagerMaterialized = value.eagerMaterialize
    new EagerMaterializedObjectValue(eagerMaterialized, delegate, maybeSchema)
  }
}

/**
 * An object whose pairs and their children are all materialized already.
 */
class EagerMaterializedObjectValue(value: ObjectSeq, delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends MaterializedObjectValue(value, delegate, maybeSchema) {

  /**
   * The pairs are already fully materialized, so later eager calls return this without building a
   * new value.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[ObjectSeq] = this
}

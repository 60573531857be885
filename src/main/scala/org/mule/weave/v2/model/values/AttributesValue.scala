/*
 * Wraps a sequence of name-value attribute pairs as a value that can be materialized, compared for
 * similarity and equality, but never ordered. Every companion factory builds a
 * NameSeqAttributesValue that returns a fixed NameSeq with an optional schema and takes its
 * location from a delegate. materialize yields a MaterializedAttributesValue and
 * doEagerMaterialization an EagerMaterializedAttributesValue. Both of these return themselves from
 * materialize, so a second call does no extra work.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.NameSeq
import org.mule.weave.v2.model.structure.NameValuePair
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.AttributesType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

trait AttributesValue extends Value[NameSeq] {

  type T = AttributesType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = AttributesType

  override def materialize(implicit ctx: EvaluationContext): AttributesValue = {
    // No array is forced here, unlike doEagerMaterialization; the original value becomes the
    // location delegate and its schema is carried over.
    val materialized = evaluate.toStream.map(kvp => kvp.materialize)
    new MaterializedAttributesValue(NameSeq(materialized), this, schema)
  }

  override def doEagerMaterialization(implicit ctx: EvaluationContext): AttributesValue = {
    // toArray makes every pair eager-materialized before the wrapper is built.
    val eagerMaterialized = evaluate.toStream.toArray.map(kvp => kvp.eagerMaterialize)
    new EagerMaterializedAttributesValue(NameSeq(eagerMaterialized), this, schema)
  }

  /**
   * The other value is coerced to attributes first, then pairs are matched by position with
   * isSimilarTo; for left [a, b] and right [a] the loop reaches b with right exhausted and returns
   * false.
   */
  override protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    val leftIt = evaluate.toIterator
    val rightSeq = AttributesType.coerce(value).evaluate
    val rightIt = rightSeq.toIterator
    while (leftIt.hasNext) {
      if (!rightIt.hasNext) {
        return false
      } else {
        if (!leftIt.next().isSimilarTo(rightIt.next())) {
          return false
        }
      }
    }
    // True only when both sides run out together, so a longer right side is also not similar.
    !rightIt.hasNext
  }

  /**
   * Unlike isSimilarValue there is no coercion: a value AttributesType does not accept is never
   * equal, and pairs must match by position with equal counts.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    if (AttributesType.accepts(value)) {
      val leftIt = evaluate.toIterator
      val rightIt = value.evaluate.asInstanceOf[NameSeq].toIterator
      while (leftIt.hasNext && rightIt.hasNext) {
        val l = leftIt.next()
        val r = rightIt.next()
        if (!l.equals(r)) {
          return false
        }
      }
      !leftIt.hasNext && !rightIt.hasNext
    } else {
      false
    }
  }

  /**
   * Attributes have no order, so every comparison throws, reporting this value's location.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location, AttributesType)

}

object AttributesValue {

  /**
   * The shorter overloads below default the location to UnknownLocationCapable and the schema to
   * None.
   */
  def apply(value: Seq[NameValuePair], delegate: LocationCapable, maybeSchema: Option[Schema] = None): AttributesValue = new NameSeqAttributesValue(NameSeq(value), delegate, maybeSchema)

  def apply(value: Seq[NameValuePair]): AttributesValue = apply(value, UnknownLocationCapable)

  def apply(values: Array[NameValuePair]): AttributesValue = {
    new NameSeqAttributesValue(NameSeq(values), UnknownLocationCapable, None)
  }

  def apply(value: NameSeq): AttributesValue = apply(value, UnknownLocationCapable, None)

  def apply(value: NameSeq, delegate: LocationCapable, schema: Option[Schema]): AttributesValue = new NameSeqAttributesValue(value, delegate, schema)

}

/**
 * evaluate returns the same NameSeq on every call, with no further work.
 */
class NameSeqAttributesValue(value: NameSeq, override val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends AttributesValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): NameSeq = {
    value
  }

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = {
    maybeSchema
  }

}

class MaterializedAttributesValue(value: NameSeq, delegate: LocationCapable, maybeSchema: Option[Schema] = None)
  extends NameSeqAttributesValue(value, delegate, maybeSchema) {

  /**
   * Pairs here are already materialized, so it returns itself rather than building a copy.
   */
  override def materialize(implicit ctx: EvaluationContext): AttributesValue = this

}

/**
 * Inherits materialize returning itself from its parent.
 */
class EagerMaterializedAttributesValue(value: NameSeq, delegate: LocationCapable, maybeSchema: Option[Schema] = None)
  extends MaterializedAttributesValue(value, delegate, maybeSchema) {

  /**
   * Every pair is materialized already, so it returns itself.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): AttributesValue = this

}

/*
 * Models attributes as a NameValuePair typed as NameValuePairType. Pairs are not ordered but do
 * have strict equality, and materializing rebuilds the pair through the companion, whose
 * DefaultNameValuePairValue holds the pair, location delegate and schema.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.NameValuePair
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.NameValuePairType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * An attribute: a name with its value. Equal when both names and both values are equal.
 */
trait NameValuePairValue extends Value[NameValuePair] {

  override type T = NameValuePairType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = NameValuePairType

  /**
   * The new value uses this value as its location and keeps its schema, so only the content
   * changes.
   */
  override def materialize(implicit ctx: EvaluationContext): NameValuePairValue = NameValuePairValue(evaluate.materialize(), this, schema)

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), NameValuePairType)

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The type check runs first, so the cast is applied only to pair values; any other value is
    // unequal without coercion, and the rest is left to NameValuePair.equals.
    NameValuePairType.accepts(value) && evaluate.equals(value.evaluate.asInstanceOf[NameValuePair])
  }
}

object NameValuePairValue {

  def apply(value: NameValuePair, locationCapable: LocationCapable, schema: Option[Schema]): NameValuePairValue = new DefaultNameValuePairValue(value, locationCapable, schema)

  class DefaultNameValuePairValue(val value: NameValuePair, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends NameValuePairValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): NameValuePair = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
  }
}

package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.RangeType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * An inclusive range of numbers, such as `1 to 5`.
 */
trait RangeValue extends Value[DWRange] {

  override type T = RangeType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = RangeType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), RangeType)
}

object RangeValue {

  def apply(value: DWRange): RangeValue = apply(value, UnknownLocationCapable, None)

  def apply(value: DWRange, locationCapable: LocationCapable, schema: Option[Schema]): RangeValue = new DefaultRangeValue(value, locationCapable, schema)

  class DefaultRangeValue(val value: DWRange, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends RangeValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): DWRange = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
  }
}

/*
 * Gives numeric ranges held as a DWRange the type RangeType; ranges have no order, so comparing
 * one throws UnableToCompareException carrying its location.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.RangeType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number

/**
 * An inclusive range of numbers, such as `1 to 5`.
 */
trait RangeValue extends Value[DWRange] {

  override type T = RangeType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = RangeType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), RangeType)
}

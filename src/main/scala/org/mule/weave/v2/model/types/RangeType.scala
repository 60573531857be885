/*
 * Inclusive ranges of numbers. Nothing else converts to one.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object RangeType extends Type {
  /**
   * Evaluating a range value gives a DWRange, such as the one RangeHelper.inclusiveRange builds
   * with a step of 1 or -1.
   */
  type T = DWRange
  override type V = RangeValue

  override def name: String = "Range"

  override def weight(implicit ctx: EvaluationContext): Int = 80

  /**
   * Type.coerce returns a range as is, so only a non-range value reaches this coercer, and each
   * one is refused with UnsupportedTypeCoercionException.
   */
  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[RangeValue] = new RefusingCoercer[RangeValue](this)
}

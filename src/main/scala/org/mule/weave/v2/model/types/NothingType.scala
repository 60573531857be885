/*
 * The type without values: every coercion to it fails.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object NothingType extends Type {
  type T = Nothing
  /**
   * V is the general Value[Any] because no value evaluates to Nothing, so no narrower value class
   * applies.
   */
  override type V = Value[Any]

  override def name: String = "Nothing"

  /**
   * A weight of 0, shared with Null, makes it the least general type.
   */
  override def weight(implicit ctx: EvaluationContext): Int = 0

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[Value[Any]] = NothingValueCoercer
}

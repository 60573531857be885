/*
 * The type of null: only null is of it, and nothing else converts to it.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object NullType extends Type {
  type T = Null
  override type V = NullValue

  override def name: String = "Null"

  override def weight(implicit ctx: EvaluationContext): Int = 0

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[NullValue] = new RefusingCoercer[NullValue](this)
}

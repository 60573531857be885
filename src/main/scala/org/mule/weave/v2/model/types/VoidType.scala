/*
 * The type of the value of a function that gives nothing. Nothing else converts to it.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object VoidType extends Type {
  type T = Unit
  override type V = VoidValue

  override def name: String = "Void"

  override def weight(implicit ctx: EvaluationContext): Int = 0

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[VoidValue] = new RefusingCoercer[VoidValue](this)
}

/*
 * The type of every value: it accepts anything, and coercing to it only applies a schema.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object AnyType extends Type {
  type T = Any
  override type V = Value[Any]

  override def name: String = "Any"

  override def weight(implicit ctx: EvaluationContext): Int = 100

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[Value[Any]] = AnyValueCoercer
}

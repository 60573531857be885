/*
 * Functions: evaluating one gives a host function from the argument array to the result.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object FunctionType extends Type {
  type T = Array[Value[_]] => Value[_]
  override type V = FunctionValue

  override def name: String = "Function"

  override def weight(implicit ctx: EvaluationContext): Int = 90

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[FunctionValue] = FunctionValueCoercer
}

/*
 * Base for one-argument built-in functions: the parameter, named rhs unless overridden, is typed
 * by R, and call casts the first array element to R's value type for doExecute.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.{FunctionParameter, FunctionValue, Value, ValueProvider}

trait BaseUnaryFunctionValue extends FunctionValue {

  val R: Type

  override lazy val maxParams: Int = 1

  val rightParamName: String = "rhs"

  val rightDefaultValue: Option[ValueProvider] = None

  def rightParam = FunctionParameter(rightParamName, R, rightDefaultValue)

  /**
   * Lazy so a subclass's overridden name or default is seen here.
   */
  override lazy val parameters: Array[FunctionParameter] = Array(rightParam)

  override lazy val parameterTypes: Array[Type] = Array(R)

  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(args(0).asInstanceOf[R.V])
  }

  protected def doExecute(v: R.V)(implicit ctx: EvaluationContext): Value[_]
}

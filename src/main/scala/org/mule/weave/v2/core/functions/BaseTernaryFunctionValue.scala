/*
 * Three-argument twin of BaseBinaryFunctionValue: every call form casts its arguments to First.V,
 * Second.V and Third.V and funnels into doExecute. The parameters are built lazily from the types,
 * the names and the optional defaults.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values._

trait BaseTernaryFunctionValue extends BaseFunctionValue {

  val First: Type
  val Second: Type
  val Third: Type

  override lazy val maxParams: Int = 3

  val firstDefaultValue: Option[ValueProvider] = None

  val secondDefaultValue: Option[ValueProvider] = None

  val thirdDefaultValue: Option[ValueProvider] = None

  /**
   * Lazy because the types are abstract vals set by the implementing type.
   */
  override lazy val parameterTypes: Array[Type] = Array(First, Second, Third)

  def firstParam: FunctionParameter = FunctionParameter("first", First, firstDefaultValue)

  def secondParam: FunctionParameter = FunctionParameter("second", Second, secondDefaultValue)

  def thirdParam: FunctionParameter = FunctionParameter("third", Third, thirdDefaultValue)

  override lazy val parameters: Array[FunctionParameter] = Array(firstParam, secondParam, thirdParam)

  override def call(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(arg1.asInstanceOf[First.V], arg2.asInstanceOf[Second.V], arg3.asInstanceOf[Third.V])
  }

  override def doCall(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(args(0).asInstanceOf[First.V], args(1).asInstanceOf[Second.V], args(2).asInstanceOf[Third.V])
  }

  override def callInline(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    doExecuteInline(arg1.asInstanceOf[First.V], arg2.asInstanceOf[Second.V], arg3.asInstanceOf[Third.V])
  }

  override def doCallInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    doExecuteInline(args(0).asInstanceOf[First.V], args(1).asInstanceOf[Second.V], args(2).asInstanceOf[Third.V])
  }

  protected def doExecute(firstValue: First.V, secondValue: Second.V, thirdValue: Third.V)(implicit ctx: EvaluationContext): Value[_]

  protected def doExecuteInline(firstValue: First.V, secondValue: Second.V, thirdValue: Third.V)(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(firstValue, secondValue, thirdValue)
  }
}

/*
 * Adapts the generic function-value call protocol to two-argument functions. An implementing type
 * supplies the left and right types L and R. Every call form, direct or array-based and plain or
 * inline, casts its two arguments to L.V and R.V and funnels into doExecute. Parameter metadata is
 * built lazily from those types, the names and the optional defaults, so overrides of those vals
 * are seen when it is first read.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values._

trait BaseBinaryFunctionValue extends BaseFunctionValue {

  val L: Type
  val R: Type

  /**
   * Lazy because L and R are abstract vals set by the implementing type; an eager val would read
   * them during trait initialization, before they are assigned.
   */
  override lazy val parameterTypes: Array[Type] = Array[Type](
    L,
    R
  )

  val leftDefaultValue: Option[ValueProvider] = None
  val rightDefaultValue: Option[ValueProvider] = None

  val leftParamName: String = "lhs"
  val rightParamName: String = "rhs"

  /**
   * Lazy so that overridden names, types and default providers are used rather than the trait's
   * initial values.
   */
  private lazy val _leftParam = FunctionParameter(leftParamName, L, leftDefaultValue)
  private lazy val _rightParam = FunctionParameter(rightParamName, R, rightDefaultValue)

  def leftParam: FunctionParameter = _leftParam

  def rightParam: FunctionParameter = _rightParam

  override val maxParams: Int = 2
  override lazy val parameters: Array[FunctionParameter] = Array(leftParam, rightParam)

  override def call(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    // These casts target abstract type members, so nothing is checked here; a wrongly typed value
    // fails only where doExecute uses it.
    doExecute(arg1.asInstanceOf[L.V], arg2.asInstanceOf[R.V])
  }

  override def doCall(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    // Reads only indexes 0 and 1; an array with fewer elements throws, and extra elements are
    // ignored.
    doExecute(args(0).asInstanceOf[L.V], args(1).asInstanceOf[R.V])
  }

  override def callInline(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    doExecuteInline(arg1.asInstanceOf[L.V], arg2.asInstanceOf[R.V])
  }

  override def doCallInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    doExecuteInline(args(0).asInstanceOf[L.V], args(1).asInstanceOf[R.V])
  }

  protected def doExecute(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_]

  /**
   * Inline calls run the same logic as normal calls unless an implementation overrides this.
   */
  protected def doExecuteInline(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(leftValue, rightValue)
  }

  /**
    * Indicates if when coerced and used as a parameter, this value can continue using the cached value
    * or should force to re calculate the value.
    *
    * @param leftArgumentType The expected type on the left
    * @param rightArgumentType The expected type on the right
    * @return true if the binary operator can use the cached value while coercing
    */
  def allowUseCachedOnCoerce(leftArgumentType: Type, rightArgumentType: Type): Boolean = true
}

/*
 * Lets a four-argument built-in function be written as one typed doExecute: both call paths cast
 * their arguments and forward them there, and the parameter list with optional per-position
 * defaults is built lazily from the four types.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.{FunctionParameter, FunctionValue, Value, ValueProvider}

trait BaseQuternaryFunctionValue extends FunctionValue {

  val First: Type
  val Second: Type
  val Third: Type
  val Forth: Type

  override lazy val maxParams: Int = 4

  val firstDefaultValue: Option[ValueProvider] = None

  val secondDefaultValue: Option[ValueProvider] = None

  val thirdDefaultValue: Option[ValueProvider] = None

  val forthDefaultValue: Option[ValueProvider] = None

  override lazy val parameterTypes: Array[Type] = Array(First, Second, Third, Forth)

  /**
   * Each argument is cast to the V member of its declared type, so doExecute receives typed
   * values.
   */
  override def call(arg1: Value[_], arg2: Value[_], arg3: Value[_], arg4: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    doExecute(arg1.asInstanceOf[First.V],
      arg2.asInstanceOf[Second.V],
      arg3.asInstanceOf[Third.V],
      arg4.asInstanceOf[Forth.V])
  }

  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    // All four slots are read directly, so a shorter array fails on indexing instead of falling
    // back to defaults.
    doExecute(args(0).asInstanceOf[First.V], args(1).asInstanceOf[Second.V], args(2).asInstanceOf[Third.V], args(3).asInstanceOf[Forth.V])
  }

  protected def doExecute(firstValue: First.V, secondValue: Second.V, thirdValue: Third.V, forthValue: Forth.V)(implicit ctx: EvaluationContext): Value[_]

  def firstParam: FunctionParameter = FunctionParameter("first", First, firstDefaultValue)

  def secondParam: FunctionParameter = FunctionParameter("second", Second, secondDefaultValue)

  def thirdParam: FunctionParameter = FunctionParameter("third", Third, thirdDefaultValue)

  def forthParam: FunctionParameter = FunctionParameter("forth", Forth, forthDefaultValue)

  /**
   * Lazy so it is built only after a subclass has set the types and defaults; a strict val would
   * capture them before they are initialised.
   */
  override lazy val parameters: Array[FunctionParameter] = Array(firstParam, secondParam, thirdParam, forthParam)
}

trait QuaternaryFunctionValue extends BaseQuternaryFunctionValue with EmptyLocationCapable {
  /**
   * Counts positions without a default: if only forthDefaultValue is set, minParams is 3 while
   * maxParams stays 4.
   */
  override lazy val minParams: Int = parameters.count(_.value.isEmpty)
}

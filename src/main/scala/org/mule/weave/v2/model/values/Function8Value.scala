/*
 * Packages a WeaveFunction8 and eight parameter descriptors as a FunctionValue; call passes args
 * zero through seven to the wrapped function by position, together with the implicit evaluation
 * context, and returns its result directly.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 8 parameter as an input
  */
class Function8Value(val function: WeaveFunction8, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter,
                     param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter,
                     param7: FunctionParameter) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7)

  /**
   * For example, ten arguments pass only the first eight, while seven arguments throw when args(7)
   * is read.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

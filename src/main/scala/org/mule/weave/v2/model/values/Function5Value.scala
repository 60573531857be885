/*
 * Exposes a WeaveFunction5 as a callable value with five declared parameters; call forwards
 * arguments positionally with the implicit context, and location always reports UnknownLocation
 * because no source position is kept.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 5 parameter as an input
  */
class Function5Value(val function: WeaveFunction5, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter) extends FunctionValue {

  /**
   * This order matches the positional order that call reads from args.
   */
  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx, args(0), args(1), args(2), args(3), args(4))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

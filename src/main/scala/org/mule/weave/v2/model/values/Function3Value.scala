/*
 * Adapts a three-argument WeaveFunction3 to the FunctionValue interface, pairing it with three
 * parameter descriptors and passing call arguments straight through by position along with the
 * evaluation context.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 3 parameter as an input
  */
class Function3Value(val function: WeaveFunction3, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2)

  /**
   * Needs at least three arguments; any after the third are ignored.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx, args(0), args(1), args(2))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

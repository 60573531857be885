/*
 * Wraps a WeaveFunction4 as a FunctionValue: the four descriptors are published through parameters
 * in declaration order, and call hands the first four arguments to the wrapped function unchanged.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 4 parameter as an input
  */
class Function4Value(val function: WeaveFunction4, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // Fewer than four arguments makes args throw IndexOutOfBoundsException.
    function.call(ctx, args(0), args(1), args(2), args(3))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

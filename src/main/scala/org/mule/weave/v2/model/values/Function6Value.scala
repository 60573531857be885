/*
 * Bridges a six-argument WeaveFunction6 into the FunctionValue model: parameters lists the six
 * descriptors, and call indexes args zero to five and passes them with the context to the wrapped
 * function.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 6 parameter as an input
  */
class Function6Value(val function: WeaveFunction6, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter)
  extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5)

  /**
   * A seventh or later argument is dropped; fewer than six throws.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

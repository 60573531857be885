/*
 * Lets a WeaveFunction7 be used wherever a FunctionValue is expected, holding seven parameter
 * descriptors in order and delegating call to the wrapped function with the evaluation context
 * first and arguments zero to six after it.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
  * Holds a function that receives 7 parameter as an input
  */
class Function7Value(val function: WeaveFunction7, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter)
  extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6)

  /**
   * Argument i is passed to the slot described by descriptor i.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6))
  }

  /**
    * Gets the location of the execution value
    */
  override def location(): Location = UnknownLocation
}

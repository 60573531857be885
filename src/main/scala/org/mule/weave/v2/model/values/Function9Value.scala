/*
 * Adapts a nine-argument WeaveFunction9 to FunctionValue. The nine declared parameters are kept in
 * order as the parameters sequence. call unpacks its varargs by position and forwards them with
 * the context.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

class Function9Value(val function: WeaveFunction9,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter,
                     param5: FunctionParameter,
                     param6: FunctionParameter,
                     param7: FunctionParameter,
                     param8: FunctionParameter) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // Reads indices 0 to 8 directly, so fewer than nine arguments throws an index error and any
    // extra arguments are ignored.
    function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8))
  }

  override def location(): Location = UnknownLocation
}

/*
 * Adapts a WeaveFunction that takes an argument array into a FunctionValue: the parameter array
 * becomes the declared Seq, varargs are passed on as an array, and the location is unknown.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.UnknownLocation

class DefaultFunctionValue(val function: WeaveFunction,
                           params: Array[FunctionParameter]) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = params.toSeq

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(args.toArray)
  }

  override def location(): Location = UnknownLocation
}

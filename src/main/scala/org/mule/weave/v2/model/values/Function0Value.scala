/*
 * Wraps a WeaveFunction0 as a FunctionValue with no declared parameters; call ignores any
 * arguments and invokes the function with the evaluation context alone.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.UnknownLocation

class Function0Value(val function: WeaveFunction0) extends FunctionValue {

  override val parameters: Seq[FunctionParameter] = Seq()

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    function.call(ctx)
  }

  override def location(): Location = UnknownLocation
}

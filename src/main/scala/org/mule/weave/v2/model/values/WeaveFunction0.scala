/*
 * Single-method callback with no arguments, only the evaluation context.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction0 {

  def call(ctx: EvaluationContext): Value[_]

}

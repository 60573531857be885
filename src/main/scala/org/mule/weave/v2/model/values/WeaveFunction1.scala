/*
 * Single-method callback taking the evaluation context and one value.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction1 {

  def call(ctx: EvaluationContext,
           value1: Value[_]): Value[_]

}

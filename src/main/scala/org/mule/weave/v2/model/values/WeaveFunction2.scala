/*
 * Single-method callback taking the evaluation context and two positional values.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction2 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_]): Value[_]

}

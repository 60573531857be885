/*
 * Single-method callback taking the evaluation context, then four positional values; a lambda can
 * implement it.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction4 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_],
           value3: Value[_],
           value4: Value[_]): Value[_]

}

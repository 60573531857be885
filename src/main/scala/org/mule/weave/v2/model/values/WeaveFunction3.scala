/*
 * Single-method callback taking the evaluation context and three positional values, returning one.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction3 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_],
           value3: Value[_]): Value[_]

}

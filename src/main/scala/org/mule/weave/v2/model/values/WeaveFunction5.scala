/*
 * Single-method callback taking the evaluation context, then five positional values, and returning
 * one value.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction5 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_],
           value3: Value[_],
           value4: Value[_],
           value5: Value[_]): Value[_]

}

/*
 * Single-method callback taking the evaluation context first, then seven positional values; the
 * FunctionalInterface annotation permits lambdas.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction7 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_],
           value3: Value[_],
           value4: Value[_],
           value5: Value[_],
           value6: Value[_],
           value7: Value[_]): Value[_]

}

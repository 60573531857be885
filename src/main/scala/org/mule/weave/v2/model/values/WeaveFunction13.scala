/*
 * Widest of these fixed-arity callbacks: the evaluation context, then thirteen positional values,
 * matching the limit FunctionConstants.MAX_PARAMS sets on declared parameters.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction13 {

  def call(ctx: EvaluationContext,
           value1: Value[_],
           value2: Value[_],
           value3: Value[_],
           value4: Value[_],
           value5: Value[_],
           value6: Value[_],
           value7: Value[_],
           value8: Value[_],
           value9: Value[_],
           value10: Value[_],
           value11: Value[_],
           value12: Value[_],
           value13: Value[_]): Value[_]

}

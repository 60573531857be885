/*
 * Single-method callback of fixed arity: the evaluation context comes first, then ten positional
 * values, and one value is returned; it is usable as a lambda target.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction10 {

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
           value10: Value[_]): Value[_]

}

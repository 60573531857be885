/*
 * Single-method callback taking the evaluation context followed by twelve positional values and
 * returning one value; the FunctionalInterface annotation lets a lambda implement it.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

@FunctionalInterface
trait WeaveFunction12 {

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
           value12: Value[_]): Value[_]

}

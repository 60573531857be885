/*
 * Turns a plain callback into a zero-argument function; every call, inline or not, hands the
 * current evaluation context to the callback and returns its result.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._

class DefaultEmptyFunctionValue(callback: (EvaluationContext) => Value[_]) extends EmptyFunctionValue {

  override protected def doExecute()(implicit ctx: EvaluationContext): Value[_] = {
    callback(ctx)
  }

}

object DefaultEmptyFunctionValue {

  def apply(callback: (EvaluationContext) => Value[_]): DefaultEmptyFunctionValue = new DefaultEmptyFunctionValue(callback)

}

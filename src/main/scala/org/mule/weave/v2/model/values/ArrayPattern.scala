/*
 * Pattern that matches a value only when ArrayType accepts it and the coerced array holds at least
 * one element, so empty arrays fail.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.ArrayType

object ArrayPattern extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    if (ArrayType.accepts(value)) {
      !ArrayType.coerce(value).evaluate.isEmpty
    } else {
      false
    }
  }
}

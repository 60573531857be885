/*
 * Pattern that matches only values accepted as objects whose coerced content is non-empty, so an
 * empty object does not match.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.ObjectType

/**
  * Handles matching for any object
  */
object ObjectPattern extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    ObjectType.accepts(value) && !ObjectType.coerce(value).evaluate.isEmpty
  }
}

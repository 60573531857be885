/*
 * Single-method contract for deciding whether a value matches, given an evaluation context.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

/**
  * Defines a pattern that a value can match
  */
trait Pattern {

  def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean

}

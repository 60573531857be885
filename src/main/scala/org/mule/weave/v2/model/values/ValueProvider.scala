package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

/**
 * Supplies a value when asked, such as the default argument of a function parameter.
 */
trait ValueProvider {

  def value()(implicit ctx: EvaluationContext): Value[_]
}

object ValueProvider {

  /**
   * A provider that always gives the same value.
   */
  def apply(theValue: Value[_]): ValueProvider = new ValueProvider {
    override def value()(implicit ctx: EvaluationContext): Value[_] = theValue
  }
}

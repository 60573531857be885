package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

/**
  * A char sequence that is cheap to iterate once but costly to index. Callers that need charAt,
  * regex or substring convert it first.
  */
trait StreamableCharSequence extends CharSequence {

  /**
    * Returns a char sequence with the same chars that supports random access. It may be backed by
    * a file, whose stream the context closes.
    */
  def toRandomAccessCharSequence(implicit ctx: EvaluationContext): CharSequence
}

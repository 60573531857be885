/*
 * Builds a ReferenceType named refName.selectorName, so "a" and "b" give "a.b", resolved by the
 * given function.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.EvaluationContext

object SelectorReferenceType {
  def apply(selectorName: String, refName: String, referenceResolver: EvaluationContext => Type): ReferenceType = {
    new ReferenceType(s"$refName.$selectorName", referenceResolver)
  }
}

package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * Convenience class that represents a collection of key values where all the keys are simple non namespace names.
 */
trait SimpleObjectSeq extends ObjectSeq {

  override def onlySimpleKeys(): Boolean = true

  /**
   * Simple keys carry no attributes, so this lookup always yields None.
   */
  override def attributeOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = {
    None
  }
}

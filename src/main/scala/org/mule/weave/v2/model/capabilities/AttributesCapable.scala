package org.mule.weave.v2.model.capabilities

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.NameSeq
import org.mule.weave.v2.model.values.Value

/**
 * Something that may carry attributes, such as a key.
 */
trait AttributesCapable {

  /**
   * The attributes, or None when there are none.
   */
  def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]]
}

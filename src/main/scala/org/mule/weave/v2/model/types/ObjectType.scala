/*
 * Objects, sequences of key/value pairs. Nothing else converts to one.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.ObjectSeq
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object ObjectType extends Type {
  type T = ObjectSeq
  override type V = ObjectValue

  override def name: String = "Object"

  /**
   * Shares weight 80 with Array and Range, below Function (90) and Any (100).
   */
  override def weight(implicit ctx: EvaluationContext): Int = 80

  /**
   * Builds a new RefusingCoercer on each call; objects are returned by Type.coerce before reaching
   * it, so it can only throw.
   */
  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[ObjectValue] = new RefusingCoercer[ObjectValue](this)
}

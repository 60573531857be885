/*
 * The attributes of a key, a sequence of name/value pairs. Nothing else converts to it.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.NameSeq
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object AttributesType extends Type {
  type T = NameSeq
  override type V = AttributesValue

  override def name: String = "Attributes"

  override def weight(implicit ctx: EvaluationContext): Int = 70

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[AttributesValue] = new RefusingCoercer[AttributesValue](this)
}

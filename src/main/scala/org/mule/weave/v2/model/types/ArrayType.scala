/*
 * Arrays of values. Only arrays are arrays: nothing else converts to one.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.ArraySeq
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object ArrayType extends Type {
  type T = ArraySeq
  override type V = ArrayValue

  override def name: String = "Array"

  override def weight(implicit ctx: EvaluationContext): Int = 80

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[ArrayValue] = new RefusingCoercer[ArrayValue](this)
}

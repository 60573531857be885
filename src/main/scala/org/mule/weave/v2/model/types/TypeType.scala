/*
 * The type of types. Nothing else converts to a type.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object TypeType extends Type {
  type T = Type
  override type V = TypeValue

  override def name: String = "Type"

  override def weight(implicit ctx: EvaluationContext): Int = 90

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[TypeValue] = new RefusingCoercer[TypeValue](this)
}

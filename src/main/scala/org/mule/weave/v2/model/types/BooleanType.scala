/*
 * true and false, coerced from strings, keys and names by BooleanCoercer.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object BooleanType extends Type {
  type T = Boolean
  override type V = BooleanValue

  override def name: String = "Boolean"

  override def weight(implicit ctx: EvaluationContext): Int = 10

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[BooleanValue] = BooleanCoercer
}

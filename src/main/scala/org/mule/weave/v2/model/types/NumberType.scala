/*
 * Numbers, coerced from strings, keys, names, date-times, periods and binaries by NumberCoercer.
 */
package org.mule.weave.v2.model.types


import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._
import org.mule.weave.v2.model.values.math.Number

object NumberType extends Type {
  type T = Number
  override type V = NumberValue

  override def name: String = "Number"

  override def weight(implicit ctx: EvaluationContext): Int = 20

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[NumberValue] = NumberCoercer
}

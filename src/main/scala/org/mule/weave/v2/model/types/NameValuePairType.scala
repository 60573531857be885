/*
 * An attribute name with its value, coerced from a key/value pair by NameValuePairCoercer.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.NameValuePair
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object NameValuePairType extends Type {
  type T = NameValuePair
  override type V = NameValuePairValue

  override def name: String = "NameValuePair"

  override def weight(implicit ctx: EvaluationContext): Int = 60

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[NameValuePairValue] = NameValuePairCoercer
}

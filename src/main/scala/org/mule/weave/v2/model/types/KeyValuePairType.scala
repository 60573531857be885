/*
 * A key with its value, coerced from a name/value pair by KeyValuePairCoercer.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object KeyValuePairType extends Type {
  type T = KeyValuePair
  override type V = KeyValuePairValue

  override def name: String = "KeyValuePair"

  override def weight(implicit ctx: EvaluationContext): Int = 60

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[KeyValuePairValue] = KeyValuePairCoercer
}

/*
 * Marks an object value as materialized; the final override keeps every subclass returning itself
 * when materialized.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

/**
  * An already materialized value returns itself when materialized.
  */
trait AlreadyMaterializedObjectValue extends ObjectValue {
  override final def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

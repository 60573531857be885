/*
 * Marks an array value as already materialized: materializing it returns the same instance
 * unchanged.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext

/**
  * An already materialized value returns itself when materialized.
  */
trait AlreadyMaterializedArrayValue extends ArrayValue {
  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

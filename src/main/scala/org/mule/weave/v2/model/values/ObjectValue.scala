package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.ObjectSeq
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.parser.location.LocationCapable

trait AlreadyMaterializedObjectValue extends ObjectValue {
  /**
   * Final, so no subclass can make materialize return anything other than this instance.
   */
  override final def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

/**
 * Unlike MaterializedObjectValue, this is not marked as already materialized.
 */
class ObjectSeqObjectValue(value: ObjectSeq, val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends ObjectValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = value

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

}

class MaterializedObjectValue(val value: ObjectSeq, override val delegate: LocationCapable, maybeSchema: Option[Schema] = None) extends AlreadyMaterializedObjectValue with DelegateLocationCapable {
  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = value

  /**
   * Builds a new value from the eagerly materialized sequence, keeping the same location delegate
   * and schema.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[ObjectSeq] = {
    val eagerMaterialized = value.eagerMaterialize
    new EagerMaterializedObjectValue(eagerMaterialized, delegate, maybeSchema)
  }
}

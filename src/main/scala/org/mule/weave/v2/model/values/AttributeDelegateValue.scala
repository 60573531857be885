package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.QualifiedName

/**
  * Represents an attribute of a value
  */
class MaterializedAttributeDelegateValue(del: Value[_], key: Value[QualifiedName]) extends AttributeDelegateValue(del, key) {

  /**
   * The value is already materialized, so it returns itself rather than building a new wrapper.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Any] = this
}

class EagerMaterializedAttributeDelegateValue(del: Value[_], key: Value[QualifiedName]) extends MaterializedAttributeDelegateValue(del, key) {

  /**
   * Eager materialization also returns itself, because this variant is already fully materialized.
   */
  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[Any] = this

}

/**
 * The value of an attribute seen under its name: it stands for the value, and knows the name.
 */
class AttributeDelegateValue(del: Value[_], key: Value[QualifiedName]) extends wrappers.DelegateValue {

  override def value: Value[_] = del

  override def materialize(implicit ctx: EvaluationContext): Value[Any] = new MaterializedAttributeDelegateValue(del.materialize, key)

  override def doEagerMaterialization(implicit ctx: EvaluationContext): Value[Any] = new EagerMaterializedAttributeDelegateValue(del.eagerMaterialize, key)
}

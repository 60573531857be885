package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * A key-value pair of an object that records how far it has been materialized. materialize and
 * eagerMaterialize return this when already done. Otherwise they build a new pair with both sides
 * converted and the flags set.
 */
case class KeyValuePair(_1: Value[QualifiedName], _2: Value[_], materialized: Boolean = false, eagerMaterialized: Boolean = false) extends Product2[Value[QualifiedName], Value[_]] {

  override def canEqual(that: Any): Boolean = that.isInstanceOf[KeyValuePair]

  /**
   * This overload takes an implicit context and compares key and value with their own equals. It
   * does not override Any.equals.
   */
  def equals(rkv: KeyValuePair)(implicit ctx: EvaluationContext): Boolean = {
    _1.equals(rkv._1) && _2.equals(rkv._2)
  }

  def isSimilarTo(rightKV: KeyValuePair)(implicit ctx: EvaluationContext): Boolean = {
    if (_1.isSimilarTo(rightKV._1)) {
      _2.isSimilarTo(rightKV._2)
    } else {
      false
    }
  }

  def materialize()(implicit ctx: EvaluationContext): KeyValuePair = {
    if (materialized || eagerMaterialized) {
      this
    } else {
      KeyValuePair(_1.materialize, _2.materialize, materialized = true)
    }
  }

  def eagerMaterialize()(implicit ctx: EvaluationContext): KeyValuePair = {
    if (eagerMaterialized) {
      this
    } else {
      KeyValuePair(_1.eagerMaterialize, _2.eagerMaterialize, eagerMaterialized = true, materialized = true)
    }
  }
}

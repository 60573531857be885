package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * A name-value pair that records how far it has been materialized. materialize and
 * eagerMaterialize return this when already done. Otherwise they build a new pair with both sides
 * converted and the flags set, so repeated calls do no further work.
 */
case class NameValuePair(_1: Value[QualifiedName], _2: Value[_], materialized: Boolean = false, eagerMaterialized: Boolean = false) extends Product2[Value[QualifiedName], Value[_]] {

  override def canEqual(that: Any): Boolean = that.isInstanceOf[NameValuePair]

  /**
   * This overload takes an implicit context and compares name and value with their own equals. It
   * does not override Any.equals.
   */
  def equals(rkv: NameValuePair)(implicit ctx: EvaluationContext): Boolean = {
    _1.equals(rkv._1) && _2.equals(rkv._2)
  }

  def isSimilarTo(rightKV: NameValuePair)(implicit ctx: EvaluationContext): Boolean = {
    if (_1.isSimilarTo(rightKV._1)) {
      _2.isSimilarTo(rightKV._2)
    } else {
      false
    }
  }

  def materialize()(implicit ctx: EvaluationContext): NameValuePair = {
    if (materialized || eagerMaterialized) {
      this
    } else {
      NameValuePair(_1.materialize, _2.materialize, materialized = true)
    }
  }

  def eagerMaterialize()(implicit ctx: EvaluationContext): NameValuePair = {
    if (eagerMaterialized) {
      this
    } else {
      NameValuePair(_1.eagerMaterialize, _2.eagerMaterialize, eagerMaterialized = true, materialized = true)
    }
  }
}

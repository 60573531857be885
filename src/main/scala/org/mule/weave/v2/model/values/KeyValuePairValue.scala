/*
 * Wraps a key-value pair as a value whose type is always KeyValuePairType. Similarity and equality
 * compare the key first and the value second, and any attempt to order two pairs throws
 * UnableToCompareException. The companion builds a default wrapper, plus materialized and
 * eager-materialized variants that return themselves. Materializing a default wrapper calls
 * materialize on the evaluated pair and keeps the original wrapper as the location source.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.core.exception.InvalidBooleanException
import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.types.KeyValuePairType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

trait KeyValuePairValue extends Value[KeyValuePair] {

  override type T = KeyValuePairType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = KeyValuePairType

  /**
   * Each call on a default wrapper builds a new wrapper, whose own materialize returns itself, so
   * repeated calls on that result do no further work.
   */
  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = new KeyValuePairValue.MaterializedKeyValuePairValue(evaluate.materialize, this)

  override def doEagerMaterialization(implicit ctx: EvaluationContext): KeyValuePairValue = new KeyValuePairValue.EagerMaterializedKeyValuePairValue(evaluate.eagerMaterialize, this)

  /**
   * The other value is coerced to a pair first. The two exceptions caught make a failed comparison
   * answer false instead of raising an error.
   */
  override protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    try {
      val leftKV = evaluate
      val rightKV = KeyValuePairType.coerce(value).evaluate
      // Values are compared only when the keys match; mismatched keys give false without touching
      // either value.
      if (leftKV._1.isSimilarTo(rightKV._1)) {
        leftKV._2.isSimilarTo(rightKV._2)
      } else {
        false
      }
    } catch {
      case e: UnsupportedTypeCoercionException =>
        false
      case e: InvalidBooleanException =>
        false
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    throw new UnableToCompareException(location(), KeyValuePairType)
  }

  /**
   * Unlike isSimilarValue, no coercion happens here: a value that KeyValuePairType does not accept
   * is simply unequal, and an accepted one is cast directly.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    if (KeyValuePairType.accepts(value)) {
      val lkv = evaluate
      val rkv = value.evaluate.asInstanceOf[KeyValuePair]
      lkv._1.equals(rkv._1) && lkv._2.equals(rkv._2)
    } else {
      false
    }
  }

}

object KeyValuePairValue {

  class MaterializedKeyValuePairValue(val value: KeyValuePair, override val delegate: LocationCapable) extends KeyValuePairValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = value

    override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this
  }

  /**
   * Inherits the materialize that returns itself, so both kinds of materialization leave this
   * instance unchanged.
   */
  class EagerMaterializedKeyValuePairValue(value: KeyValuePair, delegate: LocationCapable) extends MaterializedKeyValuePairValue(value, delegate) {


    override def doEagerMaterialization(implicit ctx: EvaluationContext): KeyValuePairValue = this

  }

  /**
   * Private, so it can only be built through apply; it keeps the trait's materialize, which builds
   * a new wrapper.
   */
  private class DefaultKeyValuePairValue(val value: KeyValuePair, override val delegate: LocationCapable) extends KeyValuePairValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = value
  }

  /**
   * Without a delegate, the location falls back to UnknownLocationCapable.
   */
  def apply(value: KeyValuePair, delegate: LocationCapable = UnknownLocationCapable): KeyValuePairValue = {
    new DefaultKeyValuePairValue(value, delegate)
  }
}

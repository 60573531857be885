package org.mule.weave.v2.model.values

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A value of the language. R bounds what evaluating it gives, and the type member T is the exact
 * content type a value class evaluates to, so a `Value[CharSequence]` may hold a `String`.
 */
trait Value[+R] extends LocationCapable {

  type T <: R

  /**
   * The content of this value.
   */
  def evaluate(implicit ctx: EvaluationContext): T

  def valueType(implicit ctx: EvaluationContext): Type

  /**
   * The schema (format, unit, locale, ...) attached to this value, if any.
   */
  def schema(implicit ctx: EvaluationContext): Option[Schema] = None

  /**
   * A copy that no longer depends on lazy or streamed sources. Values that hold their content already
   * are their own materialization.
   */
  def materialize(implicit ctx: EvaluationContext): Value[T] = this.asInstanceOf[Value[T]]

  /**
   * Like materialize, but also forces every nested part right away.
   */
  def eagerMaterialize(implicit ctx: EvaluationContext): Value[T] = doEagerMaterialization

  def doEagerMaterialization(implicit ctx: EvaluationContext): Value[T] = materialize

  /**
   * Orders this value against another: negative, zero or positive. Values that have no order throw
   * UnableToCompareException.
   */
  def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number

  /**
   * Strict equality: same content, with no coercion. By default the contents are compared with ==.
   */
  def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    evaluate == value.evaluate
  }

  /**
   * Loose equality: equal values are similar, and otherwise each value class decides, by default by
   * coercing the other value to this value's type (so the string "1" is similar to the number 1).
   */
  def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    equals(value) || isSimilarValue(value)
  }

  /**
   * A value that cannot be coerced to this value's type is not similar.
   */
  protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    try {
      equals(valueType.coerce(value, this))
    } catch {
      case _: ExecutionException => false
    }
  }
}

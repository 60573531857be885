/*
 * Models the null primitive. It always evaluates to null and reports NullType, and it treats any
 * value that evaluates to null as equal and similar. Ordering against it throws. The companion
 * object is a shared instance with an empty location.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.types.{NullType, Type}
import org.mule.weave.v2.model.values.math.Number

trait NullValue extends Value[Null] with PrimitiveValue {
  override type T = NullType.T

  final override def valueType(implicit ctx: EvaluationContext): Type = NullType

  override def evaluate(implicit ctx: EvaluationContext): Null = null

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.evaluate == null
  }

  override protected def isSimilarValue(value: Value[_ >: T])(implicit ctx: EvaluationContext): Boolean = {
    value.evaluate == null
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), NullType)
}

object NullValue extends NullValue with EmptyLocationCapable

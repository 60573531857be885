/*
 * Models the void primitive as a value typed VoidType that evaluates to Unit, counts as equal or
 * similar to any value evaluating to null, and refuses ordering comparisons.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.types.NullType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.types.VoidType
import org.mule.weave.v2.model.values.math.Number

trait VoidValue extends Value[Unit] with PrimitiveValue {
  type T = Unit

  override def valueType(implicit ctx: EvaluationContext): Type = VoidType

  override def evaluate(implicit ctx: EvaluationContext): Unit = {}

  /**
   * Equality ignores this value's own content and checks only whether the other value evaluates to
   * null.
   */
  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = value.evaluate(ctx) == null

  override protected def isSimilarValue(value: Value[_ >: VoidValue.this.T])(implicit ctx: EvaluationContext): Boolean = {
    value.evaluate(ctx) == null
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // Ordering is unsupported, so every comparison throws, reporting NullType at this value's
    // location.
    throw new UnableToCompareException(location(), NullType)
  }
}

/**
 * Shared singleton whose location comes from EmptyLocationCapable.
 */
object VoidValue extends VoidValue with EmptyLocationCapable

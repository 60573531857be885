/*
 * A wrapper value that forwards evaluation, type, schema, location, comparison, equality and
 * similarity to the value returned by value. An implementation only has to supply that inner
 * value, and it may override any single method to change one aspect.
 */
package org.mule.weave.v2.model.values.wrappers

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.Location

/**
 * A value that stands for another one, forwarding content, type, schema, location, order and
 * equality to it.
 */
trait DelegateValue extends Value[Any] {

  override type T = Any

  /**
   * This is read again on every forwarded call, so an implementation that computes it on each call
   * repeats that work for each method used.
   */
  def value: Value[_]

  override def evaluate(implicit ctx: EvaluationContext): Any = value.evaluate

  override def valueType(implicit ctx: EvaluationContext): Type = value.valueType

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = value.schema

  override def location(): Location = value.location()

  override def compareTo(v: Value[_])(implicit ctx: EvaluationContext): Number = value.compareTo(v)

  override def equals(v: Value[_])(implicit ctx: EvaluationContext): Boolean = value.equals(v)

  override def isSimilarTo(v: Value[_])(implicit ctx: EvaluationContext): Boolean = value.isSimilarTo(v)
}

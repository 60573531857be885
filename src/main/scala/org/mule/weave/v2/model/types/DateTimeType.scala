/*
 * Defines the date-time type over ZonedDateTime values, named by the datetime literal and coerced
 * through DateTimeCoercer.
 */
package org.mule.weave.v2.model.types

import java.time.ZonedDateTime

import org.mule.weave.v2.grammar.literals.TypeLiteral
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion.DateTimeCoercer
import org.mule.weave.v2.model.values.coercion.ValueCoercer

object DateTimeType extends Type {
  type T = ZonedDateTime
  override type V = Value[DateTimeType.T]

  override def name: String = TypeLiteral.DATETIME_TYPE_NAME

  /**
   * Chained ten below LocalDateTimeType, so with LocalDateTimeType at 50 this type weighs 40.
   */
  override def weight(implicit ctx: EvaluationContext): Int = LocalDateTimeType.weight(ctx) - 10

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[DateTimeValue] = DateTimeCoercer
}

/*
 * Date-times without a zone, coerced from date-times and text by LocalDateTimeCoercer.
 */
package org.mule.weave.v2.model.types

import java.time.LocalDateTime

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object LocalDateTimeType extends Type {
  /**
   * Values of this type evaluate to java.time.LocalDateTime, which carries neither an offset nor a
   * zone.
   */
  type T = LocalDateTime
  override type V = LocalDateTimeValue

  override def name: String = "LocalDateTime"

  /**
   * A weight of 50 sits between Key (40) and KeyValuePair or String (60) on the scale where
   * heavier means more general.
   */
  override def weight(implicit ctx: EvaluationContext): Int = 50

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[LocalDateTimeValue] = LocalDateTimeCoercer
}

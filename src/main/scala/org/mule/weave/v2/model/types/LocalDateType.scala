/*
 * Dates without time, coerced from date-times and text by LocalDateCoercer.
 */
package org.mule.weave.v2.model.types

import java.time.LocalDate

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object LocalDateType extends Type {
  type T = LocalDate
  override type V = LocalDateValue

  /**
   * The shown name is "Date", not the class name, so errors and toStringWithSchema print Date for
   * this type.
   */
  override def name: String = "Date"

  /**
   * A weight of 30 ties with Name and Period, lighter than Key (40) and heavier than Number (20).
   */
  override def weight(implicit ctx: EvaluationContext): Int = 30

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[LocalDateValue] = LocalDateCoercer
}

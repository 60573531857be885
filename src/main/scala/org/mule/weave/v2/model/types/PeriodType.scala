/*
 * Periods and durations (java.time.Period or Duration). Text in ISO-8601 form (`P1Y2M`, `PT5S`)
 * converts to one.
 */
package org.mule.weave.v2.model.types

import java.time.Duration
import java.time.Period
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalAmount

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._
import org.mule.weave.v2.parser.location.LocationCapable

object PeriodType extends Type {
  type T = TemporalAmount
  override type V = PeriodValue

  override def name: String = "Period"

  override def weight(implicit ctx: EvaluationContext): Int = 30

  /**
   * Type.coerce calls this coercer only for values that are not already accepted as periods.
   */
  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[PeriodValue] = PeriodCoercer

  private object PeriodCoercer extends ValueCoercer[PeriodValue] {

    override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): PeriodValue = {
      // Only text is parsed; a number or a date, for example, fails before any parsing is tried.
      if (!StringType.accepts(value)) {
        throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, PeriodType.withSchema(targetSchema), value)
      }
      val text = value.evaluate.asInstanceOf[CharSequence].toString
      // A period with a time part (`PT`) is a Duration, any other a Period.
      val amount: TemporalAmount = try {
        // The test looks for any T after upper-casing, so "pt5s" and "PT5S" go to Duration.parse
        // and "P1Y2M" goes to Period.parse; "P1DT2H" also contains a T and goes to Duration.parse,
        // which accepts a day part.
        if (text.toUpperCase.contains("T")) Duration.parse(text) else Period.parse(text)
      } catch {
        case e: DateTimeParseException =>
          // The parser's message is passed on as the reason, and the error reports PeriodType with
          // the target schema.
          throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, PeriodType.withSchema(targetSchema), value, Some(e.getMessage))
      }
      // The target schema stays on the result, so later checks against that schema can accept it.
      PeriodValue(amount, locationCapable, targetSchema)
    }
  }
}

/*
 * Coerces values to a local date. Zoned and local date-times drop their time parts. Strings go
 * through the inherited stringCoercion with a FROM query built for that literal, and the
 * overridden fallbackStringCoercion tries a fixed chain of ISO formats. Any other input throws an
 * UnsupportedTypeCoercionException naming the target type with the requested schema.
 */
package org.mule.weave.v2.model.values.coercion

import java.time.format.DateTimeFormatter
import java.time.temporal.{TemporalAccessor, TemporalQueries, TemporalQuery}
import java.time.{DateTimeException, LocalDate, LocalDateTime, ZonedDateTime}

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.{LocalDateValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

import scala.util.{Failure, Try}

object LocalDateCoercer extends ValueCoercer[LocalDateValue] with TemporalCoercer[LocalDate] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)
                     (implicit ctx: EvaluationContext): LocalDateValue = {

    val coercedValue = if (LocalDateType.accepts(c)) {
      c.evaluate.asInstanceOf[LocalDate]
    } else if (DateTimeType.accepts(c)) {
      // This takes the calendar date in the value's own zone, with no conversion to another zone.
      c.evaluate.asInstanceOf[ZonedDateTime].toLocalDate
    } else if (LocalDateTimeType.accepts(c)) {
      c.evaluate.asInstanceOf[LocalDateTime].toLocalDate
    } else if (StringType.accepts(c)) {
      val literal: CharSequence = c.evaluate.asInstanceOf[CharSequence]
      // FROM is rebuilt on each call so that its error message can quote this exact literal.
      stringCoercion(literal, FROM(literal.toString), locationCapable, targetSchema)
    } else {
      throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, LocalDateType.withSchema(targetSchema), c)
    }
    LocalDateValue(coercedValue, locationCapable, targetSchema)
  }

  def FROM(literal: String): TemporalQuery[LocalDate] = new TemporalQuery[LocalDate] {
    override def queryFrom(temporal: TemporalAccessor): LocalDate = {
      // The localDate query yields null when the parsed fields hold no full date (for instance a
      // time-only literal), and this is reported as a DateTimeException that names the literal.
      temporal.query(TemporalQueries.localDate()) match {
        case null => throw new DateTimeException(s"Unable to convert `$literal` to Date.")
        case date => date
      }
    }
  }

  override def fallbackStringCoercion(str: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDate = {
    // Tries ISO local date, then ISO week date, then ISO ordinal date, then a zoned and then a
    // local date-time reduced to its date. The first success wins; if every parse fails, get
    // throws the coercion exception.
    Try(LocalDate.parse(str)).orElse(Try(LocalDate.parse(str, DateTimeFormatter.ISO_WEEK_DATE)))
      .orElse(Try(LocalDate.parse(str, DateTimeFormatter.ISO_ORDINAL_DATE)))
      .orElse(Try(ZonedDateTime.parse(str).toLocalDate))
      .orElse(Try(LocalDateTime.parse(str).toLocalDate))
      .orElse(Failure(new UnsupportedTypeCoercionException(locationCapable.location(), StringType, LocalDateType,
        str.toString))).get
  }

  override def targetType: Type = LocalDateType
}

/*
 * Coerces numbers, date-times, local date-times and strings into a zoned date-time value, tagging
 * it with the target schema. Numbers are read as epoch counts whose unit comes from the schema.
 * Strings go through the TemporalCoercer string path, which receives the FROM query.
 * fallbackStringCoercion supplies the parse to use when that path needs a default.
 */
package org.mule.weave.v2.model.values.coercion

import java.time.{Instant, LocalDateTime, ZoneOffset, ZonedDateTime}

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.core.exception.InvalidUnitException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.{DateTimeType, LocalDateTimeType, NumberType, StringType, Type}
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.model.values.{DateTimeValue, Value}
import org.mule.weave.v2.parser.ast.structure.schema.TimeUnit
import org.mule.weave.v2.parser.location.LocationCapable

import scala.util.{Failure, Try}

object DateTimeCoercer extends ValueCoercer[DateTimeValue] with TemporalCoercer[ZonedDateTime] {

  /**
   * Temporal query given to stringCoercion so that parsed text is turned into a ZonedDateTime.
   */
  val FROM: java.time.temporal.TemporalQuery[ZonedDateTime] = temporal => ZonedDateTime.from(temporal)

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): DateTimeValue = {
    val coercedValue = c match {
      case value if NumberType.accepts(value) =>
        numberCoercion(c.evaluate.asInstanceOf[Number], locationCapable, targetSchema)
      case value if DateTimeType.accepts(value) => c.evaluate.asInstanceOf[ZonedDateTime]
      // A local date-time has no zone, so it is pinned to UTC rather than to the system default
      // zone.
      case value if LocalDateTimeType.accepts(value) => c.evaluate.asInstanceOf[LocalDateTime].atOffset(ZoneOffset.UTC).toZonedDateTime
      case value if StringType.accepts(value) => stringCoercion(c.evaluate.asInstanceOf[CharSequence], FROM, locationCapable, targetSchema)
      case _ =>
        throw UnsupportedTypeCoercionException(locationCapable.location, c.valueType, DateTimeType.withSchema(targetSchema), c)
    }
    DateTimeValue(coercedValue, locationCapable = locationCapable, schema = targetSchema)
  }

  /**
   * Interprets the number as an epoch offset in UTC, with seconds as the default unit. Example:
   * 86400 with no schema unit becomes one day after the epoch. With a unit equal to
   * TimeUnit.MILLISECONDS, the same number is 86.4 seconds after it.
   */
  def numberCoercion(number: Number, locationCapable: LocationCapable, mayBeSchema: Option[Schema])(implicit ctx: EvaluationContext): ZonedDateTime = {
    def secondsToDateTime(): ZonedDateTime = {
      Instant.ofEpochSecond(number.toLong).atZone(ZoneOffset.UTC)
    }

    // Yields None when there is no schema or the schema has no unit, and only then does the
    // seconds default below apply.
    val dateTimeMaybe = for {
      schema <- mayBeSchema
      unit <- schema.unit
    } yield {
      // An unknown unit throws InvalidUnitException listing the two accepted units, rather than
      // silently falling back to seconds.
      unit.toLowerCase() match {
        case TimeUnit.MILLISECONDS =>
          Instant.ofEpochMilli(number.toLong).atZone(ZoneOffset.UTC)
        case TimeUnit.SECONDS =>
          secondsToDateTime()
        case _ =>
          throw new InvalidUnitException(locationCapable.location, unit, Seq(TimeUnit.MILLISECONDS, TimeUnit.SECONDS))
      }
    }
    dateTimeMaybe.getOrElse(secondsToDateTime())
  }

  /**
   * Tries a full zoned parse first, then a local date-time read as UTC. If both fail, it throws an
   * UnsupportedTypeCoercionException carrying the original text.
   */
  override def fallbackStringCoercion(str: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): ZonedDateTime = {
    Try(ZonedDateTime.parse(str))
      .orElse(Try(LocalDateTime.parse(str).atZone(ZoneOffset.UTC)))
      .orElse(Failure(new UnsupportedTypeCoercionException(locationCapable.location, StringType, DateTimeType, str.toString)))
      .get
  }

  override def targetType: Type = DateTimeType
}

/*
 * Coerces values to a local date-time. A zoned date-time keeps its wall-clock fields and drops its
 * zone, and a local date-time passes through. Strings go through the inherited stringCoercion with
 * the shared FROM query, and the overridden fallbackStringCoercion supplies ISO parsing. Any other
 * input throws an UnsupportedTypeCoercionException naming the target type with the requested
 * schema.
 */
package org.mule.weave.v2.model.values.coercion

import java.time.temporal.{TemporalAccessor, TemporalQuery}
import java.time.{LocalDateTime, ZonedDateTime}

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.{LocalDateTimeValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

import scala.util.{Failure, Try}

object LocalDateTimeCoercer extends ValueCoercer[LocalDateTimeValue] with TemporalCoercer[LocalDateTime] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)
                     (implicit ctx: EvaluationContext): LocalDateTimeValue = {

    val coercedValue = if (DateTimeType.accepts(c)) {
      c.evaluate.asInstanceOf[ZonedDateTime].toLocalDateTime
    } else if (LocalDateTimeType.accepts(c)) {
      c.evaluate.asInstanceOf[LocalDateTime]
    } else if (StringType.accepts(c)) {
      stringCoercion(c.evaluate.asInstanceOf[CharSequence], FROM, locationCapable, targetSchema)
    } else {
      throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, LocalDateTimeType.withSchema(targetSchema), c)
    }
    LocalDateTimeValue(coercedValue, locationCapable, targetSchema)
  }

  /**
   * One shared instance is enough because no literal is quoted. LocalDateTime.from throws a
   * DateTimeException when the parsed fields lack either a date or a time.
   */
  val FROM: TemporalQuery[LocalDateTime] = new TemporalQuery[LocalDateTime] {
    override def queryFrom(temporal: TemporalAccessor): LocalDateTime = LocalDateTime.from(temporal)
  }

  override def fallbackStringCoercion(str: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDateTime = {
    // A zoned date-time string is tried first and reduced to its local date-time; a plain ISO
    // local date-time comes next. If both fail, get throws the coercion exception.
    Try(ZonedDateTime.parse(str).toLocalDateTime).orElse(Try(LocalDateTime.parse(str)))
      .orElse(Failure(new UnsupportedTypeCoercionException(locationCapable.location(), StringType, LocalDateTimeType,
        str.toString))).get
  }

  override def targetType: Type = LocalDateTimeType
}

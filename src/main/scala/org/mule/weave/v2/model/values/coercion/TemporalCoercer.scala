package org.mule.weave.v2.model.values.coercion

import java.time.DateTimeException
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalQuery
import java.util.Locale

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.{StringType, Type}
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * The text path shared by the date and time coercers: with a `format` in the schema the text is
 * parsed with that pattern, in the schema `locale` or else the default format locale; without one
 * the coercer's own fallback parse is used.
 */
trait TemporalCoercer[T] {

  def targetType: Type

  def fallbackStringCoercion(str: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): T

  def stringCoercion(str: CharSequence, from: TemporalQuery[T], locationCapable: LocationCapable, schema: Option[Schema])(implicit ctx: EvaluationContext): T = {
    schema.flatMap(_.format) match {
      case Some(format) =>
        try {
          val locale = schema.flatMap(_.locale).map(Locale.forLanguageTag).getOrElse(Locale.getDefault(Locale.Category.FORMAT))
          DateTimeFormatter.ofPattern(format, locale).parse(str, from)
        } catch {
          // A bad pattern or text that does not match it; the cause text tells which.
          case e @ (_: DateTimeException | _: IllegalArgumentException) =>
            throw new UnsupportedTypeCoercionException(locationCapable.location(), StringType, targetType.withSchema(schema), str.toString, Some(e.getMessage))
        }
      case None =>
        fallbackStringCoercion(str, locationCapable)
    }
  }
}

/*
 * Text. Numbers, booleans, keys, names, dates and times, periods and types turn into text; a
 * `format` in the target schema (with an optional `locale`) formats numbers and temporal values.
 */
package org.mule.weave.v2.model.types

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import java.util.Locale

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

object StringType extends Type {
  type T = CharSequence
  override type V = StringValue

  override def name: String = "String"

  override def weight(implicit ctx: EvaluationContext): Int = 60

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[StringValue] = StringCoercer

  private object StringCoercer extends ValueCoercer[StringValue] {

    override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): StringValue = {
      // Format and locale come only from the target schema, never from the value's own schema.
      val format = targetSchema.flatMap(_.format)
      // Locale.forLanguageTag takes tags such as "de-DE"; ill-formed parts are dropped rather than
      // reported.
      val locale = targetSchema.flatMap(_.locale).map(Locale.forLanguageTag)
      // Case order matters: text is returned unchanged even when a format is set, and the
      // formatted number and temporal cases must come before their plain toString cases, or the
      // format would never apply.
      val text: String = value.evaluate match {
        case str: CharSequence => str.toString
        case n: Number if format.isDefined =>
          val symbols = DecimalFormatSymbols.getInstance(locale.getOrElse(Locale.getDefault(Locale.Category.FORMAT)))
          // Numbers are formatted through their BigDecimal; pattern "#.00" with locale "de" turns
          // 3.5 into "3,50".
          new DecimalFormat(format.get, symbols).format(n.toBigDecimal.bigDecimal)
        case t: TemporalAccessor if format.isDefined =>
          // A pattern letter the value lacks, such as HH on a date without time, makes
          // formatter.format throw.
          val formatter = DateTimeFormatter.ofPattern(format.get, locale.getOrElse(Locale.getDefault(Locale.Category.FORMAT)))
          formatter.format(t)
        // A qualified name contributes only its name part.
        case name: QualifiedName => name.name
        case n: Number => n.toString
        case b: java.lang.Boolean => b.toString
        case t: TemporalAccessor => t.toString
        case p: java.time.temporal.TemporalAmount => p.toString
        // A type value becomes its bare name, without its schema.
        case t: Type => t.name
        case _ =>
          // Anything else, such as arrays, objects or functions, cannot be turned into text.
          throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, StringType.withSchema(targetSchema), value)
      }
      // The target schema travels with the resulting string.
      StringValue(text, locationCapable, targetSchema)
    }
  }
}

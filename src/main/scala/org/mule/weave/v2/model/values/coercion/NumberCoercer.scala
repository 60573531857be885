/*
 * Turns a runtime value into a NumberValue. Numbers pass through unchanged, date-times become
 * epoch counts, periods become counts in a schema unit, strings, keys and names are parsed, and
 * binaries give the result of one read() on their stream. coerce picks the first matching type and
 * hands off to the private helpers. When the coercer holds a literal, coerce then checks that the
 * result equals it. The companion object holds no literal, so it accepts any number the value can
 * be coerced to.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.InvalidUnitException
import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionToLiteralException
import org.mule.weave.v2.core.exception._
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.NumberValue
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.math
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.ast.structure.schema.TimeUnit
import org.mule.weave.v2.parser.location.LocationCapable

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Period
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAmount
import java.util.Locale

/**
 * When value is Some, coerce succeeds only if the coerced number equals that literal, and every
 * failure reports the literal.
 */
class NumberCoercer(value: Option[math.Number]) extends ValueCoercer[NumberValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit evaluationContext: EvaluationContext): NumberValue = {
    // The first type that accepts the value wins, so this order decides how a value matching more
    // than one type is converted.
    val coercedNumber = if (NumberType.accepts(c)) {
      c.evaluate.asInstanceOf[math.Number]
    } else if (DateTimeType.accepts(c)) {
      toNumber(c.evaluate.asInstanceOf[ZonedDateTime].withZoneSameInstant(ZoneOffset.UTC), targetSchema, locationCapable)
    } else if (PeriodType.accepts(c)) {
      Number(periodToNumber(c, targetSchema, locationCapable))
    } else if (StringType.accepts(c) | KeyType.accepts(c) | NameType.accepts(c)) {
      parseNumber(StringType.coerce(c).evaluate.toString, targetSchema, locationCapable)
    } else if (BinaryType.accepts(c)) {
      val seekableStream = BinaryType.coerce(c).evaluate
      // Only a single read() is made, so the number comes from one read of the stream, not from
      // its whole content.
      Number(seekableStream.read())
    } else {
      // No branch accepted the value. The thrown exception names the expected literal when there
      // is one.
      this.value match {
        case Some(expectedNumber) => throw UnsupportedTypeCoercionToLiteralException(locationCapable.location(), c.valueType, NumberType, expectedNumber.toString, c)
        case None => throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, NumberType, c)
      }
    }

    this.value match {
      case Some(expectedNumber) => {
        // Compared with == on math.Number. A correctly coerced value that differs from the literal
        // is still rejected.
        if (expectedNumber == coercedNumber) {
          NumberValue(coercedNumber, locationCapable, targetSchema)
        } else {
          throw UnsupportedTypeCoercionToLiteralException(locationCapable.location(), c.valueType, NumberType, expectedNumber.toString, c)
        }
      }
      case None =>
        NumberValue(coercedNumber, locationCapable, targetSchema)
    }

  }

  /**
   * Durations default to whole seconds when the schema gives no unit, and periods default to total
   * months. For a 90-minute Duration, HOURS gives 1 because toHours truncates, while no unit gives
   * 5400. For a Period of 2 years 5 months, YEARS gives 2, and MONTHS or no unit gives 29. Any
   * days part of a Period is ignored.
   */
  private def periodToNumber(c: Value[_], schema: Option[Schema], locationCapable: LocationCapable)(implicit evaluationContext: EvaluationContext): Long = {
    val amount = PeriodType.coerce(c).evaluate
    amount match {
      case duration: java.time.Duration =>
        schema.flatMap(_.unit) match {
          case Some(unit) => {
            unit match {
              case TimeUnit.DAYS => duration.toDays
              case TimeUnit.HOURS => duration.toHours
              case TimeUnit.MINUTES => duration.toMinutes
              // get(SECONDS) returns only the whole seconds and drops the nanosecond part.
              case TimeUnit.SECONDS => duration.get(ChronoUnit.SECONDS)
              case TimeUnit.MILLISECONDS => duration.toMillis
              case TimeUnit.NANOS => duration.toNanos
              case _ =>
                throw new InvalidUnitException(locationCapable.location(), unit, Seq(TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.MILLISECONDS, TimeUnit.NANOS))
            }
          }
          case None => duration.get(ChronoUnit.SECONDS)
        }
      case period: Period =>
        schema.flatMap(_.unit) match {
          case Some(unit) => {
            unit match {
              // Whole years, truncated from the total number of months
              case TimeUnit.YEARS => (period.toTotalMonths / 12).toInt
              case TimeUnit.MONTHS => period.toTotalMonths
              case _ =>
                throw new InvalidUnitException(locationCapable.location(), unit, Seq(TimeUnit.YEARS, TimeUnit.MONTHS))
            }
          }
          case None => period.toTotalMonths
        }
      // PeriodType may evaluate to another TemporalAmount, which cannot be counted here.
      case _ =>
        throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, NumberType, c)
    }
  }

  /**
   * The unit is lowercased before matching, so it is matched case-insensitively. Any other unit
   * throws. Without a unit, epoch seconds are used. For one minute after the epoch in UTC, the
   * default gives 60 and MILLISECONDS gives 60000.
   */
  def toNumber(zonedDateTime: ZonedDateTime, withSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): math.Number = {
    withSchema.flatMap(_.unit.map((unit) => {
      unit.toLowerCase match {
        case TimeUnit.MILLISECONDS => Number(zonedDateTime.toInstant.toEpochMilli)
        case TimeUnit.SECONDS => Number(zonedDateTime.toEpochSecond)
        case _ =>
          throw new InvalidUnitException(locationCapable.location(), unit, Seq(TimeUnit.MILLISECONDS, TimeUnit.SECONDS))
      }
    })).getOrElse(Number(zonedDateTime.toEpochSecond))
  }

  /**
   * The schema format is used as a DecimalFormat pattern. Its symbols come from the schema locale
   * tag, or from the default FORMAT locale when none is set. Without a format, parsing falls back
   * to NumberUtils.
   */
  def parseNumber(str: String, withSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): math.Number = {
    withSchema match {
      case Some(schemaValue) => {
        schemaValue.format match {
          case Some(f) => try {
            val formatSymbols = schemaValue.locale.map((s) => {
              DecimalFormatSymbols.getInstance(Locale.forLanguageTag(s))
            }).getOrElse(DecimalFormatSymbols.getInstance(Locale.getDefault(Locale.Category.FORMAT)))
            val formatter = new DecimalFormat(f, formatSymbols)
            // Big-decimal parsing keeps the full precision of the text instead of rounding through
            // double.
            formatter.setParseBigDecimal(true)
            val number = formatter.parse(str)
            number match {
              case integer: java.lang.Integer => math.Number(integer.intValue())
              case long: java.lang.Long => math.Number(long.longValue())
              case double: java.lang.Double => math.Number(double.doubleValue())
              case float: java.lang.Float => math.Number(float.floatValue())
              case bigInt: java.math.BigInteger => math.Number(bigInt: BigInt)
              case bigDecimal: java.math.BigDecimal => math.Number(bigDecimal: scala.math.BigDecimal)
            }
          } catch {
            case e: Exception => throw new InvalidNumberFormatException(locationCapable.location(), str, f)
          }
          case None => parseNumber(str, locationCapable)
        }
      }
      case None => parseNumber(str, locationCapable)
    }
  }

  /**
   * Every result type other than INVALID_DATA is expected to carry a number, which is read with
   * get.
   */
  private def parseNumber(str: String, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Number = {
    val result = NumberUtils.fromString(str)
    result.resultType match {
      case NumberUtils.INVALID_DATA => throw new InvalidNumberException(locationCapable.location(), str)
      case _ => result.number.get
    }
  }

}

/**
 * Shared instance with no expected literal, used when any numeric result is acceptable.
 */
object NumberCoercer extends NumberCoercer(None)

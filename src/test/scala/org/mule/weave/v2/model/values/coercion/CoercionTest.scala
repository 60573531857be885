/*
 * Checks coercion into numbers, booleans, dates, pairs and intersections, mostly driven by schema
 * properties such as format, locale and unit. Also checks the messages of the exceptions raised
 * when coercion fails. withSchema attaches string properties to a type, and coerced evaluates the
 * result as text, so most expectations are plain strings. The last test builds a second context
 * with verbose coercion messages turned off.
 */
package org.mule.weave.v2.model.values.coercion

import java.time._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception._
import org.mule.weave.v2.core.io.StreamsTest
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.{KeyValuePair, NameValuePair, QualifiedName}
import org.mule.weave.v2.model.structure.schema.{Schema, SchemaProperty}
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values._

class CoercionTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  private def withSchema(t: Type, props: (String, String)*): Type = {
    t.withSchema(Some(Schema(props.map({ case (k, v) => new SchemaProperty(StringValue(k), StringValue(v)) }))))
  }

  private def coerced(t: Type, v: Value[_]): String = t.coerce(v).evaluate.toString

  @Test def numbersFromTextPeriodsAndDates(): Unit = {
    // In the de locale, the dot groups and the comma is the decimal mark, so "1.234,50" becomes
    // 1234.50 with both decimals kept.
    assertEquals("1234.50", coerced(withSchema(NumberType, "format" -> "#,##0.00", "locale" -> "de"), StringValue("1.234,50")))
    assertEquals("-2.5E+3", coerced(NumberType, StringValue("-2.5E3")))
    // With a format, a bad string raises InvalidNumberFormatException; without one, as on the next
    // line, it raises InvalidNumberException.
    assertThrows(classOf[InvalidNumberFormatException], () => withSchema(NumberType, "format" -> "#0.0").coerce(StringValue("abc")))
    assertThrows(classOf[InvalidNumberException], () => NumberType.coerce(StringValue("12x")))
    val duration = PeriodValue(Duration.ofMinutes(90), UnknownLocationCapable, None)
    val period = PeriodValue(Period.of(2, 5, 3), UnknownLocationCapable, None)
    // 90 minutes gives 1 hour (the half is dropped), 5400000 ms, or 5400 by default. A period of 2
    // years, 5 months and 3 days gives 2 years, or 29 months by default (2 × 12 + 5, days
    // ignored).
    assertEquals(Seq("1", "5400000", "5400", "2", "29"), Seq(coerced(withSchema(NumberType, "unit" -> "hours"), duration), coerced(withSchema(NumberType, "unit" -> "milliseconds"), duration),
      coerced(NumberType, duration), coerced(withSchema(NumberType, "unit" -> "years"), period), coerced(NumberType, period)))
    // Periods accept only years or months as units.
    val unit = assertThrows(classOf[InvalidUnitException], () => withSchema(NumberType, "unit" -> "days").coerce(period))
    assertEquals("Invalid unit: days expecting 'years' or 'months'", unit.getMessage)
    val day = DateTimeValue(ZonedDateTime.of(1970, 1, 2, 0, 0, 0, 0, ZoneOffset.UTC))
    // 1970-01-02 UTC is one day after the epoch: 86400000 ms, or 86400 s by default. The unit name
    // matches regardless of case.
    assertEquals(Seq("86400000", "86400"), Seq(coerced(withSchema(NumberType, "unit" -> "MilliSeconds"), day), coerced(NumberType, day)))
    assertThrows(classOf[InvalidUnitException], () => withSchema(NumberType, "unit" -> "weeks").coerce(day))
  }

  @Test def numberUtilsParsesWholeDecimalAndExponentText(): Unit = {
    // The second input is Long.MinValue and the third is one past Long.MaxValue. fromString
    // accepts both, while parseLong reports OVERFLOW for the latter.
    val parsed = Seq("42", "-9223372036854775808", "9223372036854775808", "1.50", "1e3", "-2.5E-3").map(NumberUtils.fromString)
    assertTrue(parsed.forall(_.resultType == NumberUtils.OK))
    assertEquals(Seq("42", "-9223372036854775808", "9223372036854775808", "1.50", "1E+3", "-0.0025"), parsed.map(_.number.get.toString))
    // Empty text, a lone sign, trailing letters, two dots, a leading exponent and a doubled sign
    // are all INVALID_DATA.
    assertTrue(Seq("", "-", "1x", "1.2.3", "e5", "--1").forall(s => NumberUtils.fromString(s).resultType == NumberUtils.INVALID_DATA))
    assertEquals(NumberUtils.OVERFLOW, NumberUtils.parseLong("9223372036854775808").resultType)
  }

  @Test def booleansFromTextAndLiterals(): Unit = {
    // Text matching ignores case, so "TRUE" is true; any other word is rejected, and numbers are
    // not coerced at all.
    assertEquals(Seq(true, false), Seq("TRUE", "false").map(s => BooleanType.coerce(StringValue(s)).evaluate))
    assertEquals("Cannot coerce String (`yes`) to Boolean, expecting `true` or `false`.", assertThrows(classOf[InvalidBooleanException], () => BooleanType.coerce(StringValue("yes"))).getMessage)
    assertThrows(classOf[UnsupportedTypeCoercionException], () => BooleanType.coerce(NumberValue(1)))
    // A coercer built with a literal accepts only that value: true rejects "false", and 3 rejects
    // "4".
    val literal = assertThrows(classOf[UnsupportedTypeCoercionToLiteralException], () => new BooleanCoercer(Some(true)).coerce(StringValue("false"), None, UnknownLocationCapable))
    assertEquals("Cannot coerce String (\"false\") to Boolean with value `true`", literal.getMessage)
    assertThrows(classOf[UnsupportedTypeCoercionToLiteralException], () => new NumberCoercer(Some(math.Number(3))).coerce(StringValue("4"), None, UnknownLocationCapable))
  }

  @Test def datesFromTextWithFormatsAndNumbersWithUnits(): Unit = {
    assertEquals(ZonedDateTime.of(2020, 1, 2, 3, 4, 0, 0, ZoneOffset.ofHours(1)), withSchema(DateTimeType, "format" -> "dd/MM/yyyy HH:mm XXX").coerce(StringValue("02/01/2020 03:04 +01:00")).evaluate)
    // The Spanish month name parses with locale es.
    assertEquals(LocalDate.of(2021, 1, 5), withSchema(LocalDateType, "format" -> "d MMMM uuuu", "locale" -> "es").coerce(StringValue("5 enero 2021")).evaluate)
    assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4), withSchema(LocalDateTimeType, "format" -> "yyyyMMddHHmm").coerce(StringValue("202001020304")).evaluate)
    // "2020-W01-3" is an ISO week date: Wednesday of week 1 of 2020, which is 2020-01-01. The
    // local date-time drops the +02:00 offset.
    assertEquals(Seq(LocalDate.of(2020, 1, 1), LocalDateTime.of(2020, 1, 2, 3, 4, 5)), Seq(LocalDateType.coerce(StringValue("2020-W01-3")).evaluate, LocalDateTimeType.coerce(StringValue("2020-01-02T03:04:05+02:00")).evaluate))
    // A format with only time fields cannot yield a date.
    val noDate = assertThrows(classOf[UnsupportedTypeCoercionException], () => withSchema(LocalDateType, "format" -> "HH:mm").coerce(StringValue("10:20")))
    assertTrue(noDate.getMessage.contains("Unable to convert `10:20` to Date."), noDate.getMessage)
    Seq(LocalDateType, LocalDateTimeType, DateTimeType).foreach(t => assertThrows(classOf[UnsupportedTypeCoercionException], () => t.coerce(StringValue("nope"))))
    val day = ZonedDateTime.of(1970, 1, 2, 0, 0, 0, 0, ZoneOffset.UTC)
    // Numbers count from the epoch in milliseconds or, by default, seconds; both forms give the
    // same day.
    assertEquals(Seq(day, day), Seq(withSchema(DateTimeType, "unit" -> "milliseconds").coerce(NumberValue(86400000)).evaluate, DateTimeType.coerce(NumberValue(86400)).evaluate))
    assertEquals("Invalid unit: minutes expecting 'milliseconds' or 'seconds'", assertThrows(classOf[InvalidUnitException], () => withSchema(DateTimeType, "unit" -> "minutes").coerce(NumberValue(1))).getMessage)
  }

  @Test def pairsAndIntersections(): Unit = {
    // A name-value pair converts to a key-value pair and back, keeping the name and the value
    // text.
    val kv = KeyValuePairCoercer.coerce(NameValuePairValue(NameValuePair(NameValue(QualifiedName("a", None), UnknownLocationCapable, None), StringValue("1")), UnknownLocationCapable, None), None, UnknownLocationCapable).evaluate
    assertEquals(("a", "1"), (kv._1.evaluate.name, kv._2.evaluate.toString))
    assertTrue(KeyType.accepts(kv._1))
    val nv = NameValuePairCoercer.coerce(KeyValuePairValue(KeyValuePair(KeyValue("b"), NumberValue(2))), None, UnknownLocationCapable).evaluate
    assertEquals(("b", "2"), (nv._1.evaluate.name, nv._2.evaluate.toString))
    assertThrows(classOf[UnsupportedTypeCoercionException], () => KeyValuePairCoercer.coerce(StringValue("x"), None, UnknownLocationCapable))
    // The intersection coerces through each type: "12" passes String and Number, while true fails
    // at the Number step.
    val both = new IntersectionValueCoercer(Seq(StringType, NumberType))
    assertEquals("12", both.coerce(StringValue("12"), None, UnknownLocationCapable).evaluate.toString)
    assertThrows(classOf[InvalidNumberException], () => both.coerce(BooleanValue(true), None, UnknownLocationCapable))
    assertThrows(classOf[UnsupportedTypeCoercionException], () => NothingType.coerce(NullValue))
  }

  @Test def impossibleCoercionNamesTypesAndValueWhenVerbose(): Unit = {
    // By default the message includes the value.
    assertEquals("Cannot coerce Boolean (true) to Number", assertThrows(classOf[UnsupportedTypeCoercionException], () => NumberType.coerce(BooleanValue(true))).getMessage)
    // This context turns verbose messages off, so the value is left out.
    val quiet = StreamsTest.ctx("coercionexception.verbose" -> "false")
    assertEquals("Cannot coerce Boolean to Number", assertThrows(classOf[UnsupportedTypeCoercionException], () => NumberType.coerce(BooleanValue(true))(quiet)).getMessage)
  }
}

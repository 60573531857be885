/*
 * Checks the core value model: comparison, equality versus similarity, materializing lazy
 * containers, NaN-safe numbers, type acceptance and coercion, exact mixed-kind arithmetic and
 * inclusive ranges. Small builders turn plain Scala pairs into names, attributes and objects. here
 * gives a fixed indexed location and fmt a schema with a format and a locale. The tests expect
 * both to survive materializing and coercion.
 */
package org.mule.weave.v2.model.values

import java.time._

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure._
import org.mule.weave.v2.model.structure.schema.{Schema, SchemaProperty}
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.{IndexedLocation, LocationCapable}

class ModelTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  /**
   * Renders as "in.json (line: 1, column: 4)" followed by the source line and a caret, as asserted
   * in the materialize test.
   */
  private val here: LocationCapable = () => new IndexedLocation("in.json", 3, 1, 4, "[1, 2]")
  // The locale is set so that the formatted number does not depend on the machine's locale
  private val fmt = Some(Schema(Seq(new SchemaProperty(StringValue("format"), StringValue("0.00")), new SchemaProperty(StringValue("locale"), StringValue("de")))))

  /**
   * A name with no namespace, wrapped with an unknown location and no schema.
   */
  private def name(n: String): NameValue = NameValue(QualifiedName(n, None), UnknownLocationCapable, None)

  private def attrs(pairs: (String, Int)*): AttributesValue = AttributesValue(pairs.map(p => NameValuePair(name(p._1), NumberValue(p._2))))

  private def obj(pairs: (String, Value[_])*): ObjectValue = ObjectValue(pairs.map(p => KeyValuePair(KeyValue(p._1), p._2)).toArray)

  @Test def valuesCompareOrRefuseToCompare(): Unit = {
    // Number 3 against string "5" returns -1 instead of throwing.
    assertEquals(Number(-1), NumberValue(3).compareTo(StringValue("5")))
    assertTrue(StringValue("b").compareTo(StringValue("a")) > Number(0))
    assertEquals(Number(0), BooleanValue.FALSE_BOOL.compareTo(StringValue("false")))
    val early = DateTimeValue(ZonedDateTime.of(2020, 1, 1, 10, 0, 0, 0, ZoneOffset.UTC))
    // 11:30 at +01:00 is 10:30 UTC, half an hour after early, so the result is -1.
    assertEquals(Number(-1), early.compareTo(DateTimeValue(ZonedDateTime.of(2020, 1, 1, 11, 30, 0, 0, ZoneOffset.ofHours(1)))))
    // The string parses to 11:00 at +01:00, which is 10:00 UTC, the same instant as early, so the
    // result is 0.
    assertEquals(Number(0), early.compareTo(StringValue("2020-01-01T11:00:00+01:00")))
    val fn = new Function0Value(_ => NullValue)
    // Functions, null, types, objects, arrays, attributes and void refuse to be compared with a
    // number.
    for (v <- Seq[Value[_]](fn, NullValue, TypeValue(NumberType), obj(), ArrayValue(Seq()), attrs(), VoidValue)) {
      assertThrows(classOf[UnableToCompareException], () => v.compareTo(NumberValue(1)))
    }
    assertEquals("Unable to compare values of type `Function`.", assertThrows(classOf[UnableToCompareException], () => fn.compareTo(fn)).getMessage)
  }

  @Test def equalityAndSimilarity(): Unit = {
    // equals compares numeric value across kinds, so Int 1 equals BigDecimal 1.0, but it requires
    // the same type: Number 1 is not equal to String "1".
    assertTrue(NumberValue(1).equals(NumberValue(Number(BigDecimal("1.0")))))
    assertFalse(NumberValue(1).equals(StringValue("1")))
    // isSimilarTo coerces across types, in both directions; a string is not similar to an object,
    // and null is not similar to the text "null".
    assertTrue(NumberValue(1).isSimilarTo(StringValue("1")) && StringValue("1").isSimilarTo(NumberValue(1)))
    assertTrue(StringValue("ab").equals(StringValue(new java.lang.StringBuilder("ab"), here)))
    assertFalse(StringValue("x").isSimilarTo(obj()))
    assertTrue(NullValue.equals(new DefaultNullValue(None)) && VoidValue.isSimilarTo(NullValue))
    assertFalse(NullValue.isSimilarTo(StringValue("null")))
    assertTrue(TypeValue(StringType).equals(TypeValue(StringType)))
    assertFalse(TypeValue(StringType).equals(TypeValue(NumberType)) || TypeValue(StringType).equals(StringValue("String")))
    // Pairs are equal only when keys and values are equal; with value "1" instead of 1 they are
    // only similar.
    val kv = KeyValuePairValue(KeyValuePair(KeyValue("a"), NumberValue(1)))
    assertTrue(kv.equals(KeyValuePairValue(KeyValuePair(KeyValue("a"), NumberValue(1)))))
    assertFalse(kv.equals(KeyValuePairValue(KeyValuePair(KeyValue("a"), StringValue("1")))))
    assertTrue(kv.isSimilarTo(KeyValuePairValue(KeyValuePair(KeyValue("a"), StringValue("1")))))
    assertFalse(kv.isSimilarTo(NumberValue(1)))
    assertTrue(obj("a" -> NumberValue(1)).equals(obj("a" -> NumberValue(1))))
    assertFalse(obj("a" -> NumberValue(1)).equals(obj("a" -> NumberValue(1), "b" -> NumberValue(2))))
    assertTrue(obj("a" -> NumberValue(1)).isSimilarTo(obj("a" -> StringValue("1"))))
    assertTrue(ArrayValue(Seq(NumberValue(1), StringValue("x"))).equals(ArrayValue(Seq(NumberValue(1), StringValue("x")))))
    assertFalse(ArrayValue(Seq(NumberValue(1))).equals(ArrayValue(Seq(NumberValue(1), NumberValue(1)))))
    assertTrue(ArrayValue(Seq(NumberValue(1))).isSimilarTo(ArrayValue(Seq(StringValue("1")))))
    assertTrue(attrs("a" -> 1, "b" -> 2).equals(attrs("a" -> 1, "b" -> 2)))
    assertFalse(attrs("a" -> 1, "b" -> 3).equals(attrs("a" -> 1, "b" -> 2)))
  }

  // Slip: AttributesValue.equals was true when either side had extra pairs.
  @Test def attributesWithExtraPairsAreNotEqual(): Unit = {
    // Both directions are asserted because equality must not depend on which side holds the extra
    // pair b.
    assertFalse(attrs("a" -> 1, "b" -> 2).equals(attrs("a" -> 1)))
    assertFalse(attrs("a" -> 1).equals(attrs("a" -> 1, "b" -> 2)))
  }

  @Test def materializeKeepsLocationAndSchema(): Unit = {
    // Lazy containers over a Stream, an Iterator and a NameSeq, each carrying here and fmt.
    val lazyArray = ArrayValue(ArraySeq(Stream[Value[_]](NumberValue(1), StringValue("s"))), here, fmt)
    val lazyObject = ObjectValue(ObjectSeq(Iterator(KeyValuePair(KeyValue("a"), NumberValue(1)))), here, fmt)
    val attributes = AttributesValue(NameSeq(Seq(NameValuePair(name("a"), NumberValue(1)))), here, fmt)
    // Both materialize and eagerMaterialize must keep location and schema and compare equal both
    // ways. Materializing an already materialized value returns the same instance.
    for (v <- Seq[Value[_]](lazyArray, lazyObject, attributes); m <- Seq(v.materialize, v.eagerMaterialize)) {
      assertEquals("in.json (line: 1, column: 4)\n[1, 2]\n   ^", m.location().locationString)
      assertSame(fmt, m.schema)
      assertTrue(m.equals(v) && v.equals(m))
      assertSame(m, m.materialize)
    }
    // A pair keeps its own location through materialize.
    val kvp = KeyValuePairValue(KeyValuePair(KeyValue("a"), lazyArray), here)
    assertEquals(here.location().locationString, kvp.materialize.location().locationString)
    assertEquals(Seq(NumberValue(1), StringValue("s")).map(_.evaluate), lazyArray.materialize.evaluate.toSeq().map(_.evaluate))
  }

  @Test def safeNumbersTurnNaNAndInfinitiesIntoNull(): Unit = {
    // A finite double passes through as a number.
    assertEquals(Number(2.5), NumberValue.safe(2.5).evaluate)
    // NaN and the infinities become null-typed values; their schema records NaN and, for
    // infinities, the sign.
    val schemas = Seq(Double.NaN, Double.PositiveInfinity, Double.NegativeInfinity).map(NumberValue.safe).map { v =>
      assertSame(NullType, v.valueType)
      v.schema.get.render()
    }
    assertEquals(Seq("{NaN: true}", "{NaN: true, inf: positive}", "{NaN: true, inf: negative}"), schemas)
  }

  @Test def typesAcceptAndCoerce(): Unit = {
    val s = StringValue("x", here)
    // A value that is already a String comes back as the same instance, and so does one reached
    // through an attribute delegate.
    assertSame(s, StringType.coerce(s))
    val attribute = new AttributeDelegateValue(s, name("a"))
    assertSame(s, StringType.coerce(attribute))
    assertTrue(attribute.equals(StringValue("x")) && attribute.materialize.isSimilarTo(StringValue("x")))
    assertTrue(AnyType.accepts(s) && StringType.accepts(s) && !NumberType.accepts(s))
    // Numbers, booleans, keys, dates, periods and types all render to text. The schema-carrying
    // String type formats 3.5 as "3,50" through fmt.
    assertEquals(Seq("12.5", "true", "k", "2020-01-02", "PT1H", "String", "3,50"),
      Seq(NumberValue(Number(12.5)), BooleanValue.TRUE_BOOL, KeyValue("k"), LocalDateValue(LocalDate.of(2020, 1, 2), here, None),
        PeriodValue(Duration.ofHours(1), here, None), TypeValue(StringType)).map(StringType.coerce(_).evaluate.toString) :+ StringType.withSchema(fmt).coerce(NumberValue(Number(3.5))).evaluate.toString)
    assertEquals(QualifiedName("n", None), KeyType.coerce(name("n")).evaluate)
    // The same Period type parses both a month period (P2M) and a time duration (PT5S).
    assertEquals(Period.ofMonths(2), PeriodType.coerce(StringValue("P2M")).evaluate)
    assertEquals(Duration.ofSeconds(5), PeriodType.coerce(StringValue("PT5S")).evaluate)
    // Impossible coercions: text to Array, number to Object, an empty string to Null, an
    // incomplete period "P", a number to Key, and an object to String.
    for ((t, v) <- Seq[(Type, Value[_])](ArrayType -> StringValue("x"), ObjectType -> NumberValue(1), NullType -> StringValue(""), PeriodType -> StringValue("P"), KeyType -> NumberValue(1), StringType -> obj())) {
      assertThrows(classOf[UnsupportedTypeCoercionException], () => t.coerce(v))
    }
    // An extended type over NumberType with no schema accepts numbers and equals NumberType.
    // NumberType with fmt does not equal plain NumberType.
    val money = new ExtendedType("Money", NumberType, () => None)
    assertTrue(money.accepts(NumberValue(1)) && money.isInstanceOf(NumberType) && !money.isInstanceOf(StringType))
    assertTrue(money.equalsTo(NumberType) && !NumberType.withSchema(fmt).equalsTo(NumberType))
    // The reference resolves to money when used, so coercing "7" gives Number 7.
    val ref = new ReferenceType("Ref", _ => money)
    assertEquals(Number(7), ref.coerce(StringValue("7")).evaluate)
    assertEquals("Money", money.toString)
    assertEquals("Number {format: 0.00, locale: de}", NumberType.withSchema(fmt).toStringWithSchema)
    // Coercing attaches the type's schema, yet the same type does not accept a schema-less number
    // as it is.
    assertSame(fmt, NumberType.withSchema(fmt).coerce(NumberValue(1)).schema)
    assertFalse(NumberType.withSchema(fmt).accepts(NumberValue(1)))
    // Types pair with values by position; a type mismatch fails, and so does a length mismatch
    // (one type, two values).
    assertTrue(Types.validate(Seq(NumberType, AnyType), Array(NumberValue(1), s)))
    assertFalse(Types.validate(Seq(NumberType, StringType), Array(NumberValue(1), NumberValue(1))))
    assertFalse(Types.validate(Seq(NumberType), Array(NumberValue(1), NumberValue(1))))
  }

  @Test def numbersKeepExactnessAcrossKinds(): Unit = {
    // Long.MaxValue + 1 promotes to BigInt 9223372036854775808 instead of wrapping; subtracting
    // from Long.MinValue does the same downward.
    assertEquals(Number(BigInt("9223372036854775808")), Number(Long.MaxValue) + Number(1))
    assertEquals("-9223372036854775809", (Number(Long.MinValue) - Number(1)).toString)
    // 2^32 × 2^32 = 2^64, exact past the Long range.
    assertEquals(Number(BigInt(2).pow(64)), Number(4294967296L) * Number(4294967296L))
    // BigDecimal 0.1 plus Double 0.2 gives exactly 0.3, not 0.30000000000000004, both in equality
    // and in text.
    assertEquals(Number(0.3), Number(BigDecimal("0.1")) + Number(0.2))
    assertEquals("0.3", (Number(BigDecimal("0.1")) + Number(0.2)).toString)
    assertEquals(Number(1).hashCode(), Number(1.0).hashCode())
    assertTrue(Number(2.5) > Number(2) && Number(BigDecimal("2.5")).min(Number(3)) == Number(2.5))
    assertTrue(Number(Double.PositiveInfinity) > Number(BigInt("99999999999999999999999")))
    assertFalse(Number(2.5).isWhole || !Number(BigDecimal("2.0")).isWhole)
    // 2^60 is exact as a double, so it equals the long 1 << 60 and compares as 0.
    assertEquals(Number(1L << 60), Number(Math.pow(2, 60)))
    assertEquals(Number(0), NumberValue(Number(Math.pow(2, 60))).compareTo(NumberValue(Number(1L << 60))))
  }

  @Test def rangesWalkUpAndDownInclusively(): Unit = {
    // Ranges include both ends and step down when the start is larger: 4 to 2 gives 4, 3, 2, and
    // equal ends give a single item.
    assertEquals(Seq(1, 2, 3, 4), RangeHelper.inclusiveRange(Number(1), Number(4)).toIterator.map(_.toInt).toList)
    assertEquals(Seq(4, 3, 2), RangeHelper.inclusiveRange(Number(4), Number(2)).toIterator.map(_.toInt).toList)
    // An explicit step of -2 from 5 to 1 gives 5, 3, 1.
    assertEquals(Seq(5, 3, 1), DWRange(Number(5), Number(1), Number(-2)).toIterator.map(_.toInt).toList)
    assertEquals(Seq(7), RangeHelper.inclusiveRange(Number(7), Number(7)).toIterator.map(_.toInt).toList)
    assertEquals(Seq(0, 1, 2), new RangeIterator(DWRange(Number(0), Number(2), Number(1))).map(_.toInt).toList)
  }
}

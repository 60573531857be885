/*
 * Number primitive and its factories. Comparison coerces the other value to a number and wraps the
 * Int result of compare back into a Number. The safe factory never wraps NaN or infinite doubles
 * as numbers. It returns null values whose schema records which case occurred.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import org.mule.weave.v2.model.structure.schema.{Schema, SchemaProperty}
import org.mule.weave.v2.model.types.{NumberType, Type}
import org.mule.weave.v2.model.values.BooleanValue.TRUE_BOOL
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
  * Represents a number value
  */
trait NumberValue extends Value[Number] with PrimitiveValue {
  override type T = NumberType.T

  final override def valueType(implicit ctx: EvaluationContext): Type = NumberType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = NumberType.coerce(value).evaluate
    // For example, comparing 3 with 5 gives a negative Int, returned as a Number.
    Number(resultValue.compare(toValue))
  }
}

object NumberValue {

  val NaN_SCHEMA_PROPERTY = "NaN"
  val INF_PROPERTY_NAME = "inf"
  val POSITIVE_INF_VALUE = "positive"
  val NEGATIVE_INF_VALUE = "negative"

  val NaN_Property = new SchemaProperty(StringValue(NaN_SCHEMA_PROPERTY), TRUE_BOOL)
  val NaN_PropertySeq = Seq[SchemaProperty](NaN_Property)
  val NaN_Schema = Schema(Seq(NaN_Property))

  val POSTIVE_INF_Property = new SchemaProperty(StringValue(INF_PROPERTY_NAME), StringValue(POSITIVE_INF_VALUE))
  /**
   * Both infinity schemas carry NaN set to true, and the inf property tells positive from
   * negative.
   */
  val POSTIVE_INF_Schema = Schema(Seq(NaN_Property, POSTIVE_INF_Property))

  val NEGATIVE_INF_Property = new SchemaProperty(StringValue(INF_PROPERTY_NAME), StringValue(NEGATIVE_INF_VALUE))
  val NEGATIVE_INF_Schema = Schema(Seq(NaN_Property, NEGATIVE_INF_Property))

  def random(): NumberValue = NumberValue(Number(Math.random()))

  def apply(value: Number, delegate: LocationCapable = UnknownLocationCapable, schema: Option[Schema] = None): NumberValue = new DefaultNumberValue(value, delegate, schema)

  /**
   * For example, safe(1.0 / 0) yields a null value with schema NaN=true, inf="positive", while
   * safe(2.5) yields a plain NumberValue.
   */
  def safe(d: Double): Value[_] = {
    if (d.isNaN) {
      new DefaultNullValue(Some(NaN_Schema))
    } else if (d == Double.PositiveInfinity) {
      new DefaultNullValue(Some(POSTIVE_INF_Schema))
    } else if (d == Double.NegativeInfinity) {
      new DefaultNullValue(Some(NEGATIVE_INF_Schema))
    } else {
      NumberValue(Number(d))
    }
  }

  /**
   * Uses an unknown location and no schema.
   */
  def apply(value: Number): NumberValue = NumberValue(value, UnknownLocationCapable)

  def apply(value: Int): NumberValue = NumberValue(Number(value))

  def apply(value: Long): NumberValue = NumberValue(Number(value))

  /**
   * The location comes from the delegate, and the schema is fixed at construction.
   */
  class DefaultNumberValue(val value: Number, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends NumberValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): Number = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.toString()

  }

}

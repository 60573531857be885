package org.mule.weave.v2.model.values

import java.time.ZonedDateTime

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.DateTimeType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A date-time with a zone.
 */
trait DateTimeValue extends Value[ZonedDateTime] with PrimitiveValue {

  override type T = DateTimeType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = DateTimeType

  /**
   * The other value is coerced to this type first, so a text in the right form compares too. Date-times are ordered
   * by the instant they stand for.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    Number(evaluate.toInstant.compareTo(DateTimeType.coerce(value).evaluate.toInstant))
  }
}

object DateTimeValue {

  /**
   * A date-time that reads the clock each time it is evaluated.
   */
  def now(): DateTimeValue = new NowDateTimeValue

  def apply(value: ZonedDateTime, locationCapable: LocationCapable = UnknownLocationCapable, schema: Option[Schema] = None): DateTimeValue = new DefaultDateTimeValue(value, locationCapable, schema)

  class DefaultDateTimeValue(val value: ZonedDateTime, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends DateTimeValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.toString
  }
}

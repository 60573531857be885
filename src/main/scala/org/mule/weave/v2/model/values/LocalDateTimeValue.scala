/*
 * Models date-times without a zone: the content is a LocalDateTime typed as LocalDateTimeType,
 * ordered chronologically after coercing the other side. The companion builds a
 * DefaultLocalDateTimeValue, which returns the stored value unchanged and prints it in ISO form
 * through LocalDateTime.toString.
 */
package org.mule.weave.v2.model.values

import java.time.LocalDateTime

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.LocalDateTimeType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A date and time without a zone.
 */
trait LocalDateTimeValue extends Value[LocalDateTime] with PrimitiveValue {

  override type T = LocalDateTimeType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = LocalDateTimeType

  /**
   * The other value is coerced to this type first, so a text in the right form compares too.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // LocalDateTime.compareTo orders by date, then time, so 2020-01-01T10:00 against
    // 2020-01-01T09:00 is positive; a value the coercer cannot convert makes this throw instead of
    // returning.
    Number(evaluate.compareTo(LocalDateTimeType.coerce(value).evaluate))
  }
}

object LocalDateTimeValue {

  /**
   * Unlike DateTimeValue, there are no defaults here, so callers must pass a location and a
   * schema.
   */
  def apply(value: LocalDateTime, locationCapable: LocationCapable, schema: Option[Schema]): LocalDateTimeValue = new DefaultLocalDateTimeValue(value, locationCapable, schema)

  class DefaultLocalDateTimeValue(val value: LocalDateTime, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends LocalDateTimeValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.toString
  }
}

/*
 * Models plain calendar dates: a LocalDate typed as LocalDateType, compared chronologically
 * against the other value once it is coerced to a date. The companion's DefaultLocalDateValue
 * stores the date, location delegate and schema, and prints the date in ISO form.
 */
package org.mule.weave.v2.model.values

import java.time.LocalDate

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.LocalDateType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A date without time or zone.
 */
trait LocalDateValue extends Value[LocalDate] with PrimitiveValue {

  override type T = LocalDateType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = LocalDateType

  /**
   * The other value is coerced to this type first, so a text in the right form compares too.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // 2021-03-01 against 2021-02-28 yields a positive number; text that fails coercion throws
    // rather than comparing as unequal.
    Number(evaluate.compareTo(LocalDateType.coerce(value).evaluate))
  }
}

object LocalDateValue {

  /**
   * Location and schema have no defaults here, so both must be supplied.
   */
  def apply(value: LocalDate, locationCapable: LocationCapable, schema: Option[Schema]): LocalDateValue = new DefaultLocalDateValue(value, locationCapable, schema)

  class DefaultLocalDateValue(val value: LocalDate, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends LocalDateValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): LocalDate = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.toString
  }
}

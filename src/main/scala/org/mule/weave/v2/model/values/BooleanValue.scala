/*
 * Represents boolean values that can be ordered against any value coercible to a boolean.
 * DefaultBooleanValue stores a fixed flag, an optional schema and a location delegate, and the
 * companion builds it with unknown location and no schema by default.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.BooleanType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

trait BooleanValue extends Value[Boolean] with PrimitiveValue {

  type T = BooleanType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = BooleanType

  /**
   * The other value is coerced with BooleanType, then Scala's Boolean compareTo puts false before
   * true: true against false gives 1, equal flags give 0.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue: Boolean = evaluate
    val toValue: Boolean = BooleanType.coerce(value).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

object BooleanValue {

  def apply(value: Boolean, locationCapable: LocationCapable = UnknownLocationCapable, schema: Option[Schema] = None): BooleanValue = new DefaultBooleanValue(value, locationCapable, schema)

  class DefaultBooleanValue(val value: Boolean, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends BooleanValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): Boolean = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    /**
     * Prints just the flag, as true or false.
     */
    override def toString: String = value.toString
  }

  /**
   * Declared with def, so each access calls apply and returns a new instance with unknown
   * location.
   */
  def TRUE_BOOL = BooleanValue(value = true)

  def FALSE_BOOL = BooleanValue(value = false)

}

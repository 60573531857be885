package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.StringType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * Represents a text value. Any CharSequence may hold the text, so texts are compared by their
 * characters, not by the class holding them.
 */
trait StringValue extends Value[CharSequence] with PrimitiveValue {

  override type T = StringType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = StringType

  /**
   * The other value is coerced to text and the two are compared character by character.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    Number(evaluate.toString.compareTo(StringType.coerce(value).evaluate.toString))
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    StringType.accepts(value) && evaluate.toString == value.evaluate.toString
  }
}

object StringValue {

  def apply(value: String): StringValue = new DefaultStringValue(value, UnknownLocationCapable, None)

  def apply(value: CharSequence, locationCapable: LocationCapable, schema: Option[Schema] = None): StringValue = new DefaultStringValue(value, locationCapable, schema)

  class DefaultStringValue(val value: CharSequence, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends StringValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): CharSequence = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.toString
  }
}

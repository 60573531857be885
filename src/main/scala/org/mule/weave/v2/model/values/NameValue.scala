/*
 * Models attribute names: a QualifiedName typed as NameType, ordered like keys by the name part
 * only, against the other value coerced to text. Unlike KeyValue it carries no attributes, and the
 * companion builds a DefaultNameValue from an explicit location and schema.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.NameType
import org.mule.weave.v2.model.types.StringType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * The name of an attribute: a qualified name.
 */
trait NameValue extends Value[QualifiedName] with PrimitiveValue {

  override type T = NameType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = NameType

  /**
   * Names are ordered by their local name, the other value coerced to text.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // The qualified name's other part is ignored, so two names with equal name parts compare as
    // zero.
    Number(evaluate.name.compareTo(StringType.coerce(value).evaluate.toString))
  }
}

object NameValue {

  def apply(name: QualifiedName, locationCapable: LocationCapable, schema: Option[Schema]): NameValue = new DefaultNameValue(name, locationCapable, schema)

  /**
   * The name is stored as given and returned on every evaluate.
   */
  class DefaultNameValue(val value: QualifiedName, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends NameValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): QualifiedName = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
  }
}

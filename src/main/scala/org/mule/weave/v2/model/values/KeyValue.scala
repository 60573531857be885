/*
 * Represents object-entry keys as a QualifiedName with optional attributes, typed as KeyType. The
 * companion's apply overloads chain from a plain string down to the full form, which builds a
 * DefaultKeyValue holding the name, location delegate, attributes and schema; the trait itself
 * defaults attributes to None.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.AttributesCapable
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.NameSeq
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.KeyType
import org.mule.weave.v2.model.types.StringType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * The key of an object entry: a qualified name, with optional attributes.
 */
trait KeyValue extends Value[QualifiedName] with AttributesCapable {

  override type T = KeyType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = KeyType

  /**
   * Keys not built through the companion carry no attributes unless they override this.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = None

  /**
   * Keys are ordered by their local name, the other value coerced to text.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // Only the name part of the qualified name takes part, so keys differing only in the other
    // part compare as zero; a key named a against the text b gives a negative number.
    Number(evaluate.name.compareTo(StringType.coerce(value).evaluate.toString))
  }
}

object KeyValue {

  /**
   * Wraps the text with None as the qualified name's second part, then falls through to an unknown
   * location, no attributes and no schema.
   */
  def apply(name: String): KeyValue = apply(QualifiedName(name, None))

  def apply(name: QualifiedName): KeyValue = apply(name, UnknownLocationCapable)

  def apply(name: QualifiedName, locationCapable: LocationCapable, attributes: Option[Value[NameSeq]] = None, schema: Option[Schema] = None): KeyValue = {
    new DefaultKeyValue(name, locationCapable, attributes, schema)
  }

  class DefaultKeyValue(val value: QualifiedName, override val delegate: LocationCapable, theAttributes: Option[Value[NameSeq]], maybeSchema: Option[Schema]) extends KeyValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): QualifiedName = value

    override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = theAttributes

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    override def toString: String = value.name
  }
}

/*
 * The keys of objects: a qualified name that may carry attributes. Names and text convert to keys.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._
import org.mule.weave.v2.parser.location.LocationCapable

object KeyType extends Type {
  type T = QualifiedName
  override type V = KeyValue

  override def name: String = "Key"

  override def weight(implicit ctx: EvaluationContext): Int = 40

  /**
   * Returns the same private coercer object on every call; Type.coerce reaches it only for values
   * that KeyType does not already accept.
   */
  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[KeyValue] = KeyCoercer

  private object KeyCoercer extends ValueCoercer[KeyValue] {

    override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): KeyValue = {
      // Names are checked before text, so a value accepted as a Name keeps its QualifiedName as is
      // instead of being reduced to a string.
      if (NameType.accepts(value)) {
        KeyValue(value.evaluate.asInstanceOf[QualifiedName], locationCapable)
      } else if (StringType.accepts(value)) {
        // Text becomes a key whose QualifiedName has None as its second part; for example "id"
        // gives QualifiedName("id", None).
        KeyValue(QualifiedName(value.evaluate.asInstanceOf[CharSequence].toString, None), locationCapable)
      } else {
        // Any other value, such as a number or an array, fails here, and the error names KeyType
        // with the target schema attached.
        throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, KeyType.withSchema(targetSchema), value)
      }
    }
  }
}

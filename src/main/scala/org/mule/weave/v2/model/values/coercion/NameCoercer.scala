/*
 * Turns a name, key or string value into a NameValue that carries the caller's location and target
 * schema. Any other kind of value raises an unsupported-coercion error.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.{KeyType, NameType, StringType}
import org.mule.weave.v2.model.values.{NameValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

object NameCoercer extends ValueCoercer[NameValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValue = {
    val result: QualifiedName = c match {
      // The accepts checks run in order, so a value that NameType accepts is taken before the key
      // or string cases are tried.
      case c if NameType.accepts(c) => c.evaluate.asInstanceOf[QualifiedName]
      case c if KeyType.accepts(c) => c.evaluate.asInstanceOf[QualifiedName]
      // A plain string becomes a qualified name whose second part is None, for example "id" gives
      // QualifiedName("id", None).
      case c if StringType.accepts(c) => QualifiedName(c.evaluate.asInstanceOf[CharSequence].toString, None)
      case _ =>
        throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, NameType, c)
    }
    NameValue(result, locationCapable, targetSchema)
  }

}

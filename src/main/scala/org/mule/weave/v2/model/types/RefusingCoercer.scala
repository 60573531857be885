package org.mule.weave.v2.model.types

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.coercion.ValueCoercer
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * The coercer of a type that no other type converts to: a value of the type itself never reaches it
 * (Type.coerce returns such a value as is), so every value that does is refused.
 */
private[types] class RefusingCoercer[R <: Value[_]](targetType: Type) extends ValueCoercer[R] {

  override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): R = {
    throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, targetType.withSchema(targetSchema), value)
  }
}

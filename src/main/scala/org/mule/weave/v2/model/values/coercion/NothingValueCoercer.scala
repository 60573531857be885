/*
 * Coercion to the Nothing type always fails: every call throws an unsupported-coercion error that
 * names the value's type and NothingType with the target schema attached.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.NothingType
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

object NothingValueCoercer extends ValueCoercer[Value[Any]] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Any] = {
    // The error reports the caller's location and the rejected value.
    throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, NothingType.withSchema(targetSchema), c)
  }

}

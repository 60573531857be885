/*
 * Coerces a value to a function value, accepting only functions, possibly wrapped, and rejecting
 * everything else.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.FunctionType
import org.mule.weave.v2.model.values.wrappers.DelegateValue
import org.mule.weave.v2.model.values.{FunctionValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

object FunctionValueCoercer extends ValueCoercer[FunctionValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): FunctionValue = {
    c match {
      case f: FunctionValue => f
      // Peels DelegateValue wrappers recursively until a FunctionValue appears. A wrapper around a
      // non-function ends in the error below, reported at the caller's location.
      case d: DelegateValue =>
        coerce(d.value, targetSchema, locationCapable)
      case _ =>
        throw UnsupportedTypeCoercionException(locationCapable.location, c.valueType, FunctionType, c)
    }

  }

}

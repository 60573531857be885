/*
 * Wraps another coercer and forwards every coerce call to it with the same value, schema, location
 * and context, returning whatever the delegate produces.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

class ExtendedTypeCoercer(delegate: ValueCoercer[Value[_]]) extends ValueCoercer[Value[_]] {

  override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit evaluationContext: EvaluationContext): Value[_] = {
    delegate.coerce(value, targetSchema, locationCapable)
  }
}

/*
 * Coerces a value against every member type of an intersection in turn.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

class IntersectionValueCoercer(of: Seq[Type]) extends ValueCoercer[Value[Any]] {
  override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Any] = {
    // Each type coerces the previous result, so later types see earlier conversions. An empty type
    // list returns the input unchanged.
    of.foldLeft(value.asInstanceOf[Value[Any]])((theValue: Value[Any], theType: Type) => {
      theType.coerce(theValue, locationCapable)
    })
  }
}

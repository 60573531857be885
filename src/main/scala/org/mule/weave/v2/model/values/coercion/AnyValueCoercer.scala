/*
 * Coerces a value of any type by re-coercing it through its own type, with the target schema
 * attached when one is given.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

object AnyValueCoercer extends ValueCoercer[Value[Any]] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Any] = {
    if (targetSchema.isDefined) {
      val newType = c.valueType.withSchema(targetSchema)
      newType.coerce(c)
    } else {
      // Without a schema, the input is returned as is.
      c
    }
  }

}

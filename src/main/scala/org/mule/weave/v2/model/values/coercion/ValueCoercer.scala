package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * Turns any value into a value of one type. Covariant, so a coercer of a narrower value serves
 * where a coercer of any value is expected.
 */
trait ValueCoercer[+T <: Value[_]] {

  /**
   * Coerces the value, tagging the result with the target schema; a value that cannot be coerced
   * raises an error at the given location.
   */
  def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): T

  /**
   * Coerces the value to the schema of the given type.
   */
  def coerce(value: Value[_], targetType: Type, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): T = {
    coerce(value, targetType.schema, locationCapable)
  }
}

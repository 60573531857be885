/*
 * Gives values of type Any the AnyType type and no ordering: compareTo always throws
 * UnableToCompareException with the value's location and AnyType.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.AnyType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number

trait AnyValue extends Value[Any] {

  override type T = AnyType.T

  override def valueType(implicit ctx: EvaluationContext): Type = AnyType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), AnyType)
}

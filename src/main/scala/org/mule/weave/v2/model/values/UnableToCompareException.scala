package org.mule.weave.v2.model.values

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.parser.location.Location

/**
 * Raised when a value of a type that has no order is compared.
 */
class UnableToCompareException(val location: Location, val valueType: Type) extends RuntimeException with ExecutionException {
  override def message: String = s"Unable to compare values of type `${valueType.name}`."
}

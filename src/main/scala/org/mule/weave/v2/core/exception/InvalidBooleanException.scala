package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.parser.location.Location

/**
 * Raised when text of the given type is neither "true" nor "false".
 */
class InvalidBooleanException(val location: Location, valueType: Type, str: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Cannot coerce ${valueType.name} (`$str`) to Boolean, expecting `true` or `false`."
}

package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * Raised when text does not match the number format given in the schema.
 */
class InvalidNumberFormatException(val location: Location, str: String, format: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Cannot coerce String (`$str`) to Number using format `$format`."
}

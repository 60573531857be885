package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * Raised when text is not a whole, decimal or exponent number.
 */
class InvalidNumberException(val location: Location, str: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Unable to coerce `$str` as Number."
}

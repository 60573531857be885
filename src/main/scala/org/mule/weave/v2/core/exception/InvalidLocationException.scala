package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * Raised when a resource cannot be found at the given address.
 */
class InvalidLocationException(val location: Location, resource: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Unable to find resource `$resource`."
}

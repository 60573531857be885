/*
 * Error raised when text cannot be turned into base-16 binary. The caller's reason is quoted
 * inside the message.
 */
package org.mule.weave.v2.core.exception.binary

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.parser.location.Location

class InvalidHexStringContentException(val location: Location, reason: String) extends RuntimeException with ExecutionException {

  override def message: String = s"Unable to transform String to Base 16 Binary. Reason : `$reason`"

}

/*
 * Runtime error for an unavailable algorithm; the caller's reason is quoted in backticks inside
 * the message.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class UnknownAlgorithmException(val location: Location, reason: String) extends RuntimeException with ExecutionException {
  override def message: String = {
    s"Algorithm not available. Reason : `$reason`"
  }
}

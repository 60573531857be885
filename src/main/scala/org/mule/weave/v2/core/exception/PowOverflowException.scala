/*
 * Runtime execution error for a power operation that cannot be resolved; base and exponent stay
 * public as strings, and the reason only feeds the message.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class PowOverflowException(override val location: Location, val base: String, val exp: String, reason: String) extends RuntimeException with ExecutionException {

  override def message: String = {
    s"Unable to resolve $base ^ $exp. Reason: $reason."
  }

}

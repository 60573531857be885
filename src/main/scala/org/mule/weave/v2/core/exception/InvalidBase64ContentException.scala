/*
 * An execution error raised at a location when a string cannot become Base64 binary, quoting the
 * given reason.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidBase64ContentException(val location: Location, reason: String) extends RuntimeException with ExecutionException {

  override def message: String = s"Unable to transform String to Base 64 Binary. Reason : `$reason`"

}

package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * An exception thrown when a protocol cannot read content from an address
 *
 * @param url      the url that cannot be read
 * @param cause    the cause of the failure
 * @param location the location in the script where the protocol was invoked
 */
class ReadProtocolException(url: String, cause: String, override val location: Location) extends RuntimeException with ExecutionException {
  /**
   * The cause here is only a String, so the inherited Throwable cause is never set.
   */
  override def message: String = s"Exception while trying to access content at `$url`. Caused by: $cause"
}

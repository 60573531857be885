/*
 * Runtime error that carries its location and the URL text that was rejected.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidUrlException(val location: Location, val url: String) extends RuntimeException with ExecutionException {

  // Construction fails immediately if no location is given.
  assert(location != null)

  override def message: String = s"Invalid url `$url`."
}

/*
 * Runtime error that carries its source location and the encoded URL text whose format could not
 * be read.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidUrlEncodingException(val location: Location, val url: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Invalid Encoded URL format: $url"
}

/*
 * Raised when an option name is not recognised; the message can list the accepted names, each in
 * backticks.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidOptionException(val location: Location, optionName: String, validOptions: Option[Seq[String]]) extends RuntimeException with ExecutionException {

  assert(location != null)

  override def message: String = {
    val options = validOptions match {
      // A Some holding an empty list falls through to the empty suffix, just like None.
      case Some(opts) if opts.nonEmpty => s" Valid options are: ${opts.map((x) => s"`$x`").mkString(", ")}"
      case _                           => ""
    }
    s"Option `$optionName` is not valid.$options"
  }
}

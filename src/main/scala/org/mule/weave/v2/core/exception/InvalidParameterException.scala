/*
 * Reports a rejected parameter value, with the reason on its own tab-indented line after the
 * parameter name.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

case class InvalidParameterException(paramName: String, reason: String, location: Location) extends RuntimeException with ExecutionException {
  override def message: String = {
    s"Invalid value for parameter: $paramName. Reason:\n\t" + reason
  }
}

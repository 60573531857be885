/*
 * Raised when an option's value is not in its accepted set; the message can list the accepted
 * values in backticks.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidOptionValueException(val location: Location, optionName: String, validValues: Option[Seq[String]]) extends RuntimeException with ExecutionException {

  assert(location != null)

  /**
   * Unlike option names, an empty Some here still appends the "Valid values are:" label with
   * nothing after it.
   */
  override def message: String = s"Value for `$optionName` is not valid.${
    validValues match {
      case Some(values) => s" Valid values are: ${values.map(x => s"`$x`").mkString(", ")}"
      case None => ""
    }
  }"
}

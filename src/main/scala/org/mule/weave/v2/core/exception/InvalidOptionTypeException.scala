/*
 * Raised when an option's value has the wrong type; the message names the expected and actual
 * types.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.parser.location.Location

class InvalidOptionTypeException(val location: Location, optionName: String, currentType: Type, expectedType: Type) extends RuntimeException with ExecutionException {
  assert(location != null)

  /**
   * The expected type prints through its name, while the actual type prints through its string
   * form.
   */
  override def message: String = s"Option `$optionName` expects '${expectedType.name}' but was '$currentType'"
}

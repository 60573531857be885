/*
 * Runtime execution error carrying a script location; its fixed message says no attributes are
 * defined.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class NoAttributesDefinedException(override val location: Location) extends RuntimeException with ExecutionException {
  override def message: String = "No attributes defined."
}

/*
 * Runtime execution error carrying a script location; its fixed message says no namespace is
 * defined.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class NoNamespaceDefinedException(override val location: Location) extends RuntimeException with ExecutionException {
  override def message: String = "No namespace defined."
}

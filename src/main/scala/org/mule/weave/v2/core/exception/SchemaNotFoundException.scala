/*
 * Runtime execution error for a missing schema; the path that was looked up stays public and
 * appears in the message.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class SchemaNotFoundException(override val location: Location, val schemaPath: String) extends RuntimeException with ExecutionException {
  override def message: String = s"Schema could not be found at $schemaPath."
}

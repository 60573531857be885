/*
 * Runtime error for a value whose unit is not among the accepted ones.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidUnitException(val location: Location, unit: Any, valid: Seq[String]) extends RuntimeException with ExecutionException {
  /**
   * With valid Seq("ms", "s") the message ends with: expecting 'ms' or 's'.
   */
  override def message: String = s"Invalid unit: ${unit.toString} expecting " + valid.map(x => s"'$x'").mkString(" or ")
}

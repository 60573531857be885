/*
 * Runtime error for a call that passes more arguments than the function declares parameters.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.values.FunctionParameter
import org.mule.weave.v2.parser.location.Location

class TooManyArgumentsException(val location: Location, val arguments: Int, parameters: Seq[FunctionParameter]) extends RuntimeException with ExecutionException {
  /**
   * Parameter names are comma-joined, so parameters a and b render as "(a, b)".
   */
  override def message: String = s"Too many arguments ($arguments) for function with parameters (${parameters.map(_.name).mkString(", ")})."
}

/*
 * Runtime execution error whose message sets the number of arguments given beside the function's
 * parameter names.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.values.FunctionParameter
import org.mule.weave.v2.parser.location.Location

class NotEnoughArgumentsException(override val location: Location, arguments: Int, parameters: Seq[FunctionParameter]) extends RuntimeException with ExecutionException {
  override def message: String = {
    // Parameters named a and b render as "(a, b)." and an empty list renders as "().".
    val parametersStr = parameters.map(_.name).mkString("(", ", ", ").")
    s"Not enough arguments (${arguments}) for function with parameters ${parametersStr}"
  }
}

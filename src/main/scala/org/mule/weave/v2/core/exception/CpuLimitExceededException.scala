package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * Thrown when an execution runs past the CPU time it was given.
 */
class CpuLimitExceededException(override val location: Location, maxTime: Long) extends RuntimeException with ExecutionException {

  override def message: String = {
    s"Execution exceeded the CPU time limit of $maxTime ms."
  }

}

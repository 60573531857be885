/*
 * A runtime failure that captures its stack trace only when the shared
 * ExecutionException.fillStackTrace flag is set.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.exception.WeaveException

class InternalExecutionException extends RuntimeException with WeaveException {
  override def fillInStackTrace(): Throwable = {
    if (ExecutionException.fillStackTrace) {
      super.fillInStackTrace()
    } else this
  }
}

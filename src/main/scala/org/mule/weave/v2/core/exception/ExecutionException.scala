package org.mule.weave.v2.core.exception

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.parser.exception.WeaveException
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * An error raised while executing, carrying the location it arose at and the message its class
 * writes. Mixed into RuntimeException by each concrete error.
 */
trait ExecutionException extends WeaveException with LocationCapable {

  def message: String

  /**
   * The message is built by the concrete class, so it may read its own fields lazily.
   */
  override def getMessage: String = message

  /**
   * When the flag is off, construction skips stack capture, so no frames are recorded.
   */
  override def fillInStackTrace(): Throwable = {
    if (ExecutionException.fillStackTrace) {
      super.fillInStackTrace()
    } else this
  }
}

object ExecutionException {
  def fillStackTrace: Boolean = RuntimeConfigProperties.FILL_STACKTRACE
}

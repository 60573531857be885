/*
 * Writes info messages to standard output and warnings and errors to standard error, with info
 * logging always enabled.
 */
package org.mule.weave.v2.model.service

object StdOutputLoggingService extends LoggingService {
  override def logInfo(msg: String): Unit = println(msg)

  override def isInfoEnabled(): Boolean = true

  override def logError(msg: String): Unit = System.err.println(msg)

  override def logWarn(msg: String): Unit = System.err.println(msg)
}

/*
 * Fans each log call out to every wrapped logger; a level counts as enabled if any logger enables
 * it. With an empty Seq, nothing is enabled and nothing is logged.
 */
package org.mule.weave.v2.model.service

class CompositeLoggingService(loggers: Seq[LoggingService]) extends LoggingService {
  override def isDebugEnabled(): Boolean = {
    loggers.exists(_.isDebugEnabled())
  }

  override def logDebug(msg: String): Unit = {
    loggers.foreach((logger) => {
      // Checked per logger, so a logger with debug off is skipped even when the composite reports
      // debug on.
      if (logger.isDebugEnabled()) {
        logger.logDebug(msg)
      }
    })
  }

  override def isInfoEnabled(): Boolean = {
    loggers.exists(_.isInfoEnabled())
  }

  override def logInfo(msg: String): Unit = {
    loggers.foreach((logger) => {
      if (logger.isInfoEnabled()) {
        logger.logInfo(msg)
      }
    })
  }

  /**
   * Errors and warnings go to every logger with no level check.
   */
  override def logError(msg: String): Unit = {
    loggers.foreach((logger) => {
      logger.logError(msg)
    })
  }

  override def logWarn(msg: String): Unit = {
    loggers.foreach((logger) => {
      logger.logWarn(msg)
    })
  }
}

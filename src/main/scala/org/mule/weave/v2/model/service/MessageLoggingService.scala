package org.mule.weave.v2.model.service

import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level

import org.mule.weave.v2.api.tooling.message.Message
import org.mule.weave.v2.model.EvaluationContext

/**
 * Runtime Message logging that allows to log warnings, messages, errors into a logging service.
 */
trait MessageLoggingService {

  /**
   * Sends an info message to the logging service
   */
  def logInfo(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends a warning message to the logging service
   */
  def logWarn(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends a error message to the logging service
   */
  def logError(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends an info message to the logging service but it won't repeat the logging of the message if it's called more than once
   * during the debounce period
   */
  def logInfoDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends a warning message to the logging service but it won't repeat the logging of the message if it's called more than once
   * during the debounce period
   */
  def logWarnDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends an error message to the logging service but it won't repeat the logging of the message if it's called more than once
   * during the debounce period
   */
  def logErrorDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends an info message to the logging service but it won't repeat the logging of the message
   *
   * It won't log the message if a message of the same kind was already logged once.
   */
  def logInfoOnce(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends a warning message to the logging service but it won't repeat the logging of the message
   *
   * It won't log the message if a message of the same kind was already logged once.
   */
  def logWarnOnce(msg: Message)(implicit ctx: EvaluationContext): Unit

  /**
   * Sends an error message to the logging service but it won't repeat the logging of the message
   *
   * It won't log the message if a message of the same kind was already logged once.
   */
  def logErrorOnce(msg: Message)(implicit ctx: EvaluationContext): Unit

}

/**
 * Default implementation of [[MessageLoggingService]]
 */
object DefaultMessageLoggingService extends MessageLoggingService {

  /**
   * Holds message kinds, not texts, shared by every caller of this object and never cleared.
   */
  private val logOnceCache = ConcurrentHashMap.newKeySet[String]()

  /**
   * Only the message text reaches the logging service of ctx; its kind is dropped.
   */
  override def logInfo(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    ctx.serviceManager.logger.logInfo(msg.getMessage)
  }

  override def logWarn(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    ctx.serviceManager.logger.logWarn(msg.getMessage)
  }

  override def logError(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    ctx.serviceManager.logger.logError(msg.getMessage)
  }

  /**
   * Debouncing is left to DebounceLogger; the JUL level only selects the severity.
   */
  override def logInfoDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    DebounceLogger.log(Level.INFO, msg)
  }

  override def logWarnDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    DebounceLogger.log(Level.WARNING, msg)
  }

  override def logErrorDebounce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    DebounceLogger.log(Level.SEVERE, msg)
  }

  override def logInfoOnce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    logOnce(msg, 0)
  }

  /**
   * Level codes: 0 is info, 1 is warn, anything else is error. Deduplication is by kind, so a
   * later message with the same kind but different text is never logged. The kind is recorded
   * before logging, so if logging throws, that kind stays suppressed.
   */
  private def logOnce(msg: Message, level: Int)(implicit ctx: EvaluationContext) = {
    val kind = msg.getKind
    if (!logOnceCache.contains(kind)) {
      logOnceCache.synchronized {
        // Checked again under the lock, so two threads that both passed the first check log a kind
        // only once.
        if (!logOnceCache.contains(kind)) {
          logOnceCache.add(kind)
          if (level == 0) {
            logInfo(msg)
          } else if (level == 1) {
            logWarn(msg)
          } else {
            logError(msg)
          }
        }
      }
    }
  }

  override def logWarnOnce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    logOnce(msg, 1)
  }

  override def logErrorOnce(msg: Message)(implicit ctx: EvaluationContext): Unit = {
    logOnce(msg, 2)
  }
}

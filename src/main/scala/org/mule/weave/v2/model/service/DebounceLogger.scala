package org.mule.weave.v2.model.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import org.mule.weave.v2.api.tooling.message.Message
import org.mule.weave.v2.core.util.IntervalExecutor
import org.mule.weave.v2.model.EvaluationContext

/**
  * Logs a message of a kind at most once within the debounce duration of the logging settings.
  */
object DebounceLogger {

  /**
   * One executor per message kind, shared by every context; each keeps the duration it was built with.
   */
  private val executors = new ConcurrentHashMap[String, IntervalExecutor]()

  /**
   * SEVERE logs an error, WARNING a warning and any other level an info.
   */
  def log(level: Level, msg: Message)(implicit ctx: EvaluationContext): Unit = {
    val executor = executors.computeIfAbsent(msg.getKind, _ => new IntervalExecutor(ctx.serviceManager.settingsService.logging().debounceDuration, TimeUnit.MILLISECONDS))
    val loggingService = ctx.serviceManager.loggingService
    // IntervalExecutor is not thread safe, so one kind is triggered by one thread at a time.
    executor.synchronized {
      executor.trigger(() => {
        if (level == Level.SEVERE) {
          loggingService.logError(msg.getMessage)
        } else if (level == Level.WARNING) {
          loggingService.logWarn(msg.getMessage)
        } else {
          loggingService.logInfo(msg.getMessage)
        }
      })
    }
  }
}

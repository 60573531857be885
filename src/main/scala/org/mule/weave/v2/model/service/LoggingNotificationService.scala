/*
 * Forwards each notification to the default logging service as info.
 */
package org.mule.weave.v2.model.service

object LoggingNotificationService extends NotificationService {
  override def notify(msg: String): Unit = DefaultLoggingService.logInfo(msg)
}

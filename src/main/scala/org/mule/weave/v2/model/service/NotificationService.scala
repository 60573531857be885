package org.mule.weave.v2.model.service

/**
  * Interface that offers the notification operations to be used by DataWeave. Implementations of this interface will
  * be registered on the [[org.mule.weave.v2.model.EvaluationContext]] and can be used anywhere within DataWeave
  * when there is a need for sending notifications.
  */
trait NotificationService {

  /**
    *
    * This methods sends the msg. The notification can be shown in a visual way or just ignored if it has no meaning.
    *
    * @param msg the message that generates the notification
    */
  def notify(msg: String):Unit
}

/**
  * This notification service sends this notification as a log. It uses [[DefaultLoggingService]]
  */
object LoggingNotificationService extends NotificationService{
  /**
   * Always logs at INFO through DefaultLoggingService, not through the logging service of the
   * evaluation context. The notification is lost when INFO is disabled for that logger.
   */
  override def notify(msg: String): Unit = {
    DefaultLoggingService.logInfo(msg)
  }
}

/*
 * Decides whether one logging rule allows a message: it passes when the rule's parsed level
 * compares less than or equal to the message's level by weight.
 */
package org.mule.weave.v2.model.service

case class LogConfig(scope: String, module: String, function: Option[String], level: String) {
  def canLogAtLevel(logLevel: LogLevel): Boolean = {
    LogLevel.fromString(level) match {
      case Some(configLevel) =>
        logLevel match {
          case Debug => configLevel.<=(Debug)
          case Info => configLevel.<=(Info)
          case Warn => configLevel.<=(Warn)
          case Error => configLevel.<=(Error)
        }
      // Level text that does not parse denies every message.
      case None => false
    }
  }
}

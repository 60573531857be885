/*
 * Keeps every info, warning and error message in memory instead of writing it out. Each entry
 * records its level and the local time it was created. Entries build up in the public logs buffer
 * in call order, and each can become a DataWeave object with level, timestamp and message fields.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.values.{ KeyValue, ObjectValue, StringValue }

import java.time.LocalDateTime
import scala.collection.mutable.ListBuffer

class InMemoryLoggingService extends LoggingService {

  /**
   * The timestamp default is evaluated each time an entry is constructed, so it records when the
   * log call happened.
   */
  case class LogEntry(logLevel: String, message: String, timestamp: String = LocalDateTime.now().toString) {

    def toDwValue: ObjectValue = {
      ObjectValue(Array(
        new KeyValuePair(KeyValue("level"), StringValue(logLevel)),
        new KeyValuePair(KeyValue("timestamp"), StringValue(timestamp)),
        new KeyValuePair(KeyValue("message"), StringValue(message))
      ))
    }

    override def toString: String = s"""$logLevel: $message"""
  }

  val logs: ListBuffer[LogEntry] = ListBuffer()

  override def isInfoEnabled(): Boolean = true

  override def logInfo(msg: String): Unit = {
    logs += LogEntry("INFO", msg)
  }

  override def logError(msg: String): Unit = {
    logs += LogEntry("ERROR", msg)
  }

  override def logWarn(msg: String): Unit = {
    logs += LogEntry("WARN", msg)
  }
}

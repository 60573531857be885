/*
 * Orders log levels by integer weight and parses names; capitalize changes only the first letter,
 * so "debug" parses but "DEBUG" gives None.
 */
package org.mule.weave.v2.model.service

sealed trait LogLevel extends Ordered[LogLevel] {
  val weight: Int

  override def compare(that: LogLevel): Int = weight.compare(that.weight)
}

object LogLevel {
  def fromString(level: String): Option[LogLevel] = {
    level.capitalize match {
      case "Debug" => Some(Debug)
      case "Info" => Some(Info)
      case "Warn" => Some(Warn)
      case "Error" => Some(Error)
      case _ => None
    }
  }
}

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

/**
 * Lowest weight of the shown levels; Warn is 300 and Error 400.
 */
case object Debug extends LogLevel {
  override val weight: Int = 100
}

case object Info extends LogLevel {
  override val weight: Int = 200
}

case object Warn extends LogLevel {
  /**
   * Weight 300 sits between Debug (100) and Error (400).
   */
  override val weight: Int = 300
}

case object Error extends LogLevel {
  /**
   * Highest weight of the shown levels: Warn is 300, Debug 100.
   */
  override val weight: Int = 400
}

/*
 * Builds the message for a failed read of a variable as a content type. It puts the cause in front
 * when there is one and adds location text whose form depends on the kind of location.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.parser.location.IndexedLocation
import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.UnknownLocation

class ReaderParsingException(contentType: String, variableName: String, cause: String, val location: Location) extends RuntimeException with ExecutionException {

  override def message: String = {
    val locString = location match {
      case UnknownLocation => "."
      case l: IndexedLocation => s".\n ${l.locationString}"
      case l => s" at ${l.locationString}."
    }

    // A cause of "Unexpected end.\n" gives "Unexpected end, while reading `x` as json" plus the
    // location text. A null or empty cause falls back to "Error while".
    val prefix  = if (cause != null && cause.nonEmpty) {
      s"${removeTail(cause, Seq('\n', '.'))}, while"
    } else {
      "Error while"
    }
    s"$prefix reading `$variableName` as $contentType$locString"
  }

  /**
   * Recursively strips every trailing character found in charsToRemove, so "abc.\n." becomes
   * "abc". An input made only of such characters ends up empty.
   */
  def removeTail(message: String, charsToRemove: Seq[Char]): String = {
    if (message.nonEmpty && charsToRemove.contains(message.last)) {
      removeTail(message.substring(0, message.length - 1), charsToRemove)
    } else {
      message
    }
  }
}

/*
 * Raised when an integer falls outside an allowed range; the message reports the value and
 * whichever of the optional minimum and maximum bounds are set.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class InvalidNumberRangeException(override val location: Location,
                                  val value : Int,
                                  val minValue : Option[Int],
                                  val maxValue : Option[Int]) extends  RuntimeException with ExecutionException {
  override def message: String = {
    val minValueStr = if(minValue.isDefined) s"Min Value: ${minValue.get}" else ""
    val maxValueStr = if(maxValue.isDefined) s"Max Value: ${maxValue.get}" else ""
    // An unset bound becomes an empty string, so value 5 with only a minimum of 0 yields "Number 5
    // is out of valid range. Min Value: 0 " with a trailing space.
    s"Number $value is out of valid range. $minValueStr $maxValueStr"
  }
}

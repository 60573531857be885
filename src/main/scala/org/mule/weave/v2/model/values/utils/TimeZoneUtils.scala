package org.mule.weave.v2.model.values.utils

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

object TimeZoneUtils {

  /**
   * For region zones, the offset in force at the current time is returned, so daylight saving can
   * change it.
   */
  def toZoneOffset(zoneId: ZoneId): ZoneOffset = zoneId match {
    case zoneOffset: ZoneOffset => zoneOffset
    case _ => {
      // need to find the offset for that zone id
      LocalDateTime.now().atZone(zoneId).getOffset
    }
  }
}

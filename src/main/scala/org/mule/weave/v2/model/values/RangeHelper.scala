package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.values.math.Number

object RangeHelper {

  /**
   * The range from start to end, both included, walking up by one, or down by one when start is
   * greater than end.
   */
  def inclusiveRange(start: Number, end: Number): DWRange = {
    DWRange(start, end, if (start > end) Number(-1) else Number(1))
  }
}

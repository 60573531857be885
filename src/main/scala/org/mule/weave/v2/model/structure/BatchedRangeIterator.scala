package org.mule.weave.v2.model.structure

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.FrequencyBasedCpuLimitService
import org.mule.weave.v2.model.types.NumberType
import org.mule.weave.v2.model.values.{DWRange, NumberValue, RangeHelper, Value}
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.UnknownLocation

class BatchedRangeIterator(r: DWRange, batchSize: Int)(implicit ctx: EvaluationContext) extends Iterator[Value[_]] {

  private val cpuLimitService = new FrequencyBasedCpuLimitService(ctx.serviceManager.cpuLimitService, RuntimeConfigProperties.CPU_LIMIT_CHECK_FREQUENCY)
  private val strategy = {
    // When start equals end, the ascending strategy is used and yields that single value.
    val isReversed: Boolean = r.start > r.end
    if (isReversed) new ReverseStrategy() else new DefaultStrategy()
  }
  /**
   * Starts one step before r.start, so that the step in getNextRange makes the first sub-range
   * begin exactly at r.start.
   */
  private var batchIterator: RangeIterator = strategy.getNextIterator(strategy.getPreviousPosition(r.start))

  override def hasNext: Boolean = {
    if (batchIterator.hasNext) {
      true
    } else {
      if (strategy.hasNext(batchIterator.end)) {
        // The CPU limit is checked once per sub-range rather than once per element.
        cpuLimitService.check(UnknownLocation)
        batchIterator = strategy.getNextIterator(batchIterator.end)
        true
      } else {
        false
      }
    }
  }

  override def next(): Value[_] = NumberValue(batchIterator.next())

  /**
    * Handles the calculation of sub-ranges for the case of a range in ascending order or descending order.
    */
  trait SubRangeStrategy {

    /**
      * Steps back by one from the given position, so that the first sub-range starts at the range start
      *
      * @param position The current position
      * @return The previous position
      */
    def getPreviousPosition(position: NumberType.T): NumberType.T

    /**
      *
      * @param currentPosition The current position
      * @return A boolean that shows whether there is a next sub-range following this current position or not
      */
    def hasNext(currentPosition: NumberType.T): Boolean

    /**
      *
      * @param previousEnd The end of the previous sub-range.
      * @return The next sub-range
      */
    protected def getNextRange(previousEnd: NumberType.T): DWRange

    /**
      *
      * @param previousEnd The end of the previous sub-range
      * @return An iterator for the next sub-range
      */
    def getNextIterator(previousEnd: NumberType.T): RangeIterator = {
      val nextRange = getNextRange(previousEnd)
      new RangeIterator(nextRange)
    }
  }

  /**
    * Handles ranges in ascending order.
    */
  class DefaultStrategy extends SubRangeStrategy {

    override def getPreviousPosition(position: NumberType.T): NumberType.T = {
      position - Number(1)
    }

    override def hasNext(currentPosition: NumberType.T): Boolean = {
      // Once a sub-range ends at r.end, no further sub-range is produced.
      currentPosition < r.end
    }

    override def getNextRange(previousEnd: NumberType.T): DWRange = {
      val subRangeStart = previousEnd + Number(1)
      // Clamps the last batch to r.end. For example, range 1 to 10 with batchSize 4 gives 1..4,
      // 5..8 and 9..10.
      val subRangeEnd = r.end.min(subRangeStart + Number(batchSize - 1))

      RangeHelper.inclusiveRange(subRangeStart, subRangeEnd)
    }
  }

  /**
    * Handles ranges in descending order.
    */
  class ReverseStrategy extends SubRangeStrategy {

    override def getPreviousPosition(position: NumberType.T): NumberType.T = {
      position + Number(1)
    }

    override def hasNext(currentPosition: NumberType.T): Boolean = {
      currentPosition > r.end
    }

    override def getNextRange(previousEnd: NumberType.T): DWRange = {
      val subRangeStart = previousEnd - Number(1)
      // This mirrors the ascending case. For example, range 10 to 1 with batchSize 4 gives 10..7,
      // 6..3 and 2..1.
      val subRangeEnd = r.end.max(subRangeStart - Number(batchSize - 1))

      RangeHelper.inclusiveRange(subRangeStart, subRangeEnd)
    }
  }

}

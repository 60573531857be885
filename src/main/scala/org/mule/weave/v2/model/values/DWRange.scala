/*
 * Describes a numeric range by start, end and step, and turns it into a lazy iterator that walks
 * from start toward end inclusively, using one of two inner iterator classes chosen by the
 * direction of the bounds.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.types.NumberType

case class DWRange(start: NumberType.T, end: NumberType.T, step: NumberType.T) {

  // A range whose start is greater than its end is walked downwards
  def toIterator: Iterator[NumberType.T] = {
    if (start > end) {
      new ReverseRangeIterator(start, end, step)
    } else {
      new RangeIterator(start, end, step)
    }
  }

  class RangeIterator(from: NumberType.T, end: NumberType.T, step: NumberType.T) extends Iterator[NumberType.T] {
    private var currentStep = from

    /**
     * The end is inclusive, so start 1, end 5, step 2 yields 1, 3, 5.
     */
    override def hasNext: Boolean = currentStep <= end

    override def next(): NumberType.T = {
      val result = currentStep
      currentStep = currentStep + step
      result
    }
  }

  class ReverseRangeIterator(from: NumberType.T, end: NumberType.T, step: NumberType.T) extends Iterator[NumberType.T] {
    private var currentStep = from

    /**
     * Each call adds step, so values fall only when step is negative; start 5, end 1, step -2
     * yields 5, 3, 1.
     */
    override def hasNext: Boolean = currentStep >= end

    override def next(): NumberType.T = {
      val result = currentStep
      currentStep = currentStep + step
      result
    }
  }

}

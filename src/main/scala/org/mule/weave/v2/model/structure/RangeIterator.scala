/*
 * Iterates a range's numbers and exposes its bounds, so the batched range iterator can start each
 * following sub-range.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.types.{NumberType, RangeType}

class RangeIterator(r: RangeType.T) extends Iterator[NumberType.T] {

  private val it: Iterator[NumberType.T] = r.toIterator

  override def hasNext: Boolean = it.hasNext

  override def next(): NumberType.T = it.next()

  def start(): NumberType.T = r.start

  /**
   * BatchedRangeIterator passes this end to its strategy, which steps one past it to begin the
   * next batch.
   */
  def end(): NumberType.T = r.end
}

/*
 * Chains the iterators of subs entries in positions fromIndex to toIndex - 1 into one iterator,
 * skipping entries whose iterator is empty. The field it holds the current non-empty iterator, or
 * null once nothing remains, so hasNext only tests for null. After each next, loadNextIterator
 * moves on when the current iterator is exhausted. Subclasses supply createIterator, and each
 * creation is preceded by a CPU limit check through a frequency-based wrapper.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.model.service.{CpuLimitService, FrequencyBasedCpuLimitService}
import org.mule.weave.v2.parser.location.UnknownLocation

import scala.collection.mutable.ArrayBuffer

abstract class CompositeSeqIterator[T, R](subs: ArrayBuffer[T], fromIndex: Int, toIndex: Int, ctxCpuLimitService: CpuLimitService) extends Iterator[R] {

  private val cpuLimitService = new FrequencyBasedCpuLimitService(ctxCpuLimitService, RuntimeConfigProperties.CPU_LIMIT_CHECK_FREQUENCY)
  private var index = fromIndex
  private var it: Iterator[R] = _
  private val nonEmptySubs = subs.nonEmpty

  // Loading in the constructor makes hasNext correct before the first next call.
  loadNextIterator()

  //We search for the next iterator that has elements.
  private def loadNextIterator(): Unit = {
    if (nonEmptySubs) {
      if ((it == null) || !it.hasNext) {
        var hasNext = false
        var nextIterator: Iterator[R] = null
        if (index < toIndex) {
          cpuLimitService.check(UnknownLocation)
          nextIterator = createIterator(subs(index))
          hasNext = nextIterator.hasNext
          // Skips empty entries without reading past toIndex. With subs [empty, [a]] and toIndex
          // 2, index moves from 0 to 1, finds a, then becomes 2.
          while (!hasNext && ((index + 1) < toIndex)) {
            cpuLimitService.check(UnknownLocation)
            index += 1
            nextIterator = createIterator(subs(index))
            hasNext = nextIterator.hasNext
          }
          // Leaves index pointing at the entry after the loaded one, ready for the next load.
          index += 1
        }
        if (hasNext) {
          it = nextIterator
        } else {
          it = null
        }
      }
    }
  }

  protected def createIterator(seq: T): Iterator[R]

  override def hasNext: Boolean = {
    //We have a valid iterator
    it != null
  }

  override def next(): R = {
    if (it == null) {
      // Delegates to an empty iterator so that reading past the end throws NoSuchElementException.
      Iterator.empty.next()
    } else {
      val value = it.next()
      // Advancing right after taking the value keeps it null or non-empty.
      loadNextIterator()
      value
    }
  }
}

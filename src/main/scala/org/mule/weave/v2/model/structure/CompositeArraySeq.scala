/*
 * Presents several array sequences as one, end to end, without copying their values. Each
 * composite reads only the first toIndex parts of a buffer it may share with others. Lookup, size
 * and iteration walk those parts in order, and concat grows the buffer in place only when this
 * composite covers all of it.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.CpuLimitService
import org.mule.weave.v2.model.values.Value

import scala.collection.mutable.ArrayBuffer

/**
  * The concatenation of the first toIndex sequences of a buffer that several composites may share;
  * sequences past toIndex belong to composites built later.
  */
class CompositeArraySeq(subs: ArrayBuffer[ArraySeq], toIndex: Int, cpuLimitService: CpuLimitService) extends ArraySeq {

  // The buffer can only be extended in place when this composite covers all of it
  private def canShareBuffer: Boolean = subs.length == toIndex

  private def activeSubs: Iterator[ArraySeq] = subs.iterator.take(toIndex)

  override def materialized(): Boolean = activeSubs.forall(_.materialized())

  override def inMemorySeq: Boolean = activeSubs.forall(_.inMemorySeq)

  override def toIterator(): Iterator[Value[_]] = new CompositeArraySeqIterator(subs, toIndex, cpuLimitService)

  override def toSeq(): Seq[Value[_]] = toIterator().toStream

  override def size(): Long = activeSubs.map(_.size()).sum

  override def isEmpty(): Boolean = activeSubs.forall(_.isEmpty())

  /**
   * Skips whole parts by subtracting their sizes: with parts of sizes 3 and 5, index 4 becomes
   * index 1 in the second part.
   */
  override def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    if (index < 0) {
      None
    } else {
      var remaining = index
      val it = activeSubs
      while (it.hasNext) {
        val sub = it.next()
        val subSize = sub.size()
        if (remaining < subSize) {
          return sub(remaining)
        }
        remaining -= subSize
      }
      None
    }
  }

  override def concat(rightArray: ArraySeq)(implicit ctx: EvaluationContext): ArraySeq = {
    if (canShareBuffer) {
      // The appended part lies past the toIndex of older composites, so they keep seeing only
      // their own parts.
      subs += rightArray
      new CompositeArraySeq(subs, subs.length, cpuLimitService)
    } else {
      // A composite that no longer covers the buffer copies its own parts, leaving the later ones
      // untouched.
      val newSubs = new ArrayBuffer[ArraySeq]()
      newSubs ++= activeSubs
      newSubs += rightArray
      new CompositeArraySeq(newSubs, newSubs.length, cpuLimitService)
    }
  }
}

object CompositeArraySeq {
  def apply(left: ArraySeq, right: ArraySeq)(implicit ctx: EvaluationContext): ArraySeq = {
    new CompositeArraySeq(ArrayBuffer(left, right), 2, ctx.serviceManager.cpuLimitService)
  }
}

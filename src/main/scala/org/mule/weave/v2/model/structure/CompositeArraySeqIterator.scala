/*
 * Flattens the ArraySeq entries of subs, from position 0 up to but not including toIndex, into one
 * value iterator. The CPU limit is checked along the way.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.service.CpuLimitService
import org.mule.weave.v2.model.values.Value

import scala.collection.mutable.ArrayBuffer

class CompositeArraySeqIterator(subs: ArrayBuffer[ArraySeq], toIndex: Int, ctxCpuLimitService: CpuLimitService)
  extends CompositeSeqIterator[ArraySeq, Value[_]](subs, 0, toIndex, ctxCpuLimitService) {

  override protected def createIterator(seq: ArraySeq): Iterator[Value[_]] = seq.toIterator
}

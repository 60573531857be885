/*
 * Iterates key-value pairs over several object sequences by handing the index window and CPU limit
 * service to CompositeSeqIterator, and building each sequence's iterator with the stored
 * evaluation context.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.CpuLimitService

class CompositeObjectSeqIterator(subs: scala.collection.mutable.ArrayBuffer[ObjectSeq], fromIndex: Int, toIndex:
Int, ctxCpuLimitService: CpuLimitService, ctx: EvaluationContext) extends CompositeSeqIterator[ObjectSeq,
  KeyValuePair](subs, fromIndex, toIndex, ctxCpuLimitService) {

  override protected def createIterator(seq: ObjectSeq): Iterator[KeyValuePair] = {
    seq.toIterator()(ctx)
  }
}

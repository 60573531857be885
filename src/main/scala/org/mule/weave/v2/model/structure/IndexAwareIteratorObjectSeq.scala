package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext

/**
 * An [[ObjectSeq]] whose iterator walks the pairs by index, from apply(0) to apply(size - 1).
 */
trait IndexAwareIteratorObjectSeq extends ObjectSeq {

  override def toIterator()(implicit ctx: EvaluationContext): Iterator[KeyValuePair] = {
    new Iterator[KeyValuePair] {
      private var i: Long = 0

      override def hasNext: Boolean = i < IndexAwareIteratorObjectSeq.this.size()

      override def next(): KeyValuePair = {
        if (!hasNext) {
          Iterator.empty.next()
        }
        val result = IndexAwareIteratorObjectSeq.this.apply(i)
        i += 1
        result
      }
    }
  }
}

package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext

/**
 * A [[NameSeq]] over a Seq, so it can be iterated again and again; over a Stream it stays lazy.
 */
private class SeqNameSeq(value: Seq[NameValuePair]) extends NameSeq {

  override def toStream(): Stream[NameValuePair] = value.toStream

  override def toIterator(): Iterator[NameValuePair] = value.iterator

  override def size()(implicit ctx: EvaluationContext): Int = value.size

  override def isEmpty: Boolean = value.isEmpty

  override def apply(index: Int)(implicit ctx: EvaluationContext): Option[NameValuePair] = {
    if (index < 0) None else value.lift(index)
  }
}

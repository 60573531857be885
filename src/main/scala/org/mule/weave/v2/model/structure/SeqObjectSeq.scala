package org.mule.weave.v2.model.structure

import org.mule.weave.v2.core.util.CollectionHelper
import org.mule.weave.v2.model.EvaluationContext

/**
 * A helper implementation of [[ObjectSeq]] that uses a Seq as internal representation. It can be
 * iterated again and again; over a Stream it stays lazy.
 *
 * @param entries the entries sequence
 */
class SeqObjectSeq(entries: Seq[KeyValuePair], override val materialized: Boolean) extends LazyObjectSeq {

  override def toIterator()(implicit ctx: EvaluationContext): Iterator[KeyValuePair] = entries.iterator

  override def toSeq()(implicit ctx: EvaluationContext): Seq[KeyValuePair] = entries

  override def toArray()(implicit ctx: EvaluationContext): Array[KeyValuePair] = CollectionHelper.kvpSeqToArray(entries)

  override def size()(implicit ctx: EvaluationContext): Long = entries.size

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.isEmpty

  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    // Out-of-range indexes, negative included, return null rather than throwing.
    if (index < 0 || index > Int.MaxValue) {
      null
    } else {
      entries.lift(index.toInt).orNull
    }
  }
}

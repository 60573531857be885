package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
  * An [[ArraySeq]] over a Seq of values. Over a Stream it stays lazy, so it is not in memory.
  */
case class SeqArraySeq(entries: Seq[Value[_]], materialized: Boolean) extends ArraySeq {

  override def toIterator(): Iterator[Value[_]] = entries.iterator

  override def toSeq(): Seq[Value[_]] = entries

  override def size(): Long = entries.size

  override def isEmpty(): Boolean = entries.isEmpty

  override def inMemorySeq: Boolean = !entries.isInstanceOf[Stream[_]]

  override def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    if (index < 0 || index > Int.MaxValue) None else entries.lift(index.toInt)
  }
}

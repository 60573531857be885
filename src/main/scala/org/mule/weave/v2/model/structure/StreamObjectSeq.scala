package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * A helper implementation of [[ObjectSeq]] that uses an Stream as internal representation.
 *
 * @param entries the entries sequence
 */
private class StreamObjectSeq(entries: Stream[KeyValuePair], override val materialized: Boolean) extends LazyObjectSeq with IndexedObjectSeq {

  /**
   * Returns the stream itself, with no copy.
   */
  override def toSeq()(implicit ctx: EvaluationContext): Seq[KeyValuePair] = entries

  override def toIterator()(implicit ctx: EvaluationContext): Iterator[KeyValuePair] = entries.toIterator

  /**
   * Forces evaluation of the whole stream.
   */
  override def size()(implicit ctx: EvaluationContext): Long = entries.length

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.isEmpty

  override def selectKeyValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyValuePair = {
    val keyToSearch: QualifiedName = key.evaluate
    // The first matching pair wins. Returns null when nothing matches.
    this.toIterator.find(pair => keyToSearch.matches(pair._1.evaluate)).orNull
  }

  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    try {
      // Reaching the index forces the stream that far. Indexes outside the stream, including
      // negative ones, raise IndexOutOfBoundsException and map to null here; none lies past Int.
      if (index.isValidInt) entries(index.toInt) else null
    } catch {
      case _: IndexOutOfBoundsException =>
        null
    }
  }

  override def allKeyValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ObjectSeq] = {
    val keyToSearch: QualifiedName = key.evaluate
    val filter: Iterator[KeyValuePair] = this.toIterator.filter(kv => keyToSearch.matches(kv._1.evaluate))
    // Only peeks: the filtered iterator keeps the match it found, so the returned seq still starts
    // with it.
    if (filter.isEmpty) {
      None
    } else {
      // keeps the materialized flag of this seq
      Some(ObjectSeq(filter, materialized))
    }
  }

  override def keyValueOfWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[KeyValuePair] = {
    val keyToSearch: QualifiedName = key.evaluate
    // The index is the stream position of the first match. Returns null when nothing matches.
    entries.iterator.zipWithIndex.find { case (kv, _) => keyToSearch.matches(kv._1.evaluate) }.map {
      case (kv, index) => IndexedSelection(this, index, kv)
    }.orNull
  }

  override def selectValueWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[Value[_]] = {
    val keyToSearch: QualifiedName = key.evaluate
    entries.iterator.zipWithIndex.find { case (kv, _) => keyToSearch.matches(kv._1.evaluate) }.map {
      case (kv, index) => IndexedSelection(this, index, kv._2)
    }.orNull
  }
}

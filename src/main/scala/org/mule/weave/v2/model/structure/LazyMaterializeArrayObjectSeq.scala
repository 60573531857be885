/*
 * Fills a second array in index order as reads reach it, and keeps an atomic count of filled slots
 * so reads below that count skip the lock. The sequence reports itself materialized from the
 * start.
 */
package org.mule.weave.v2.model.structure

import java.util.concurrent.atomic.AtomicInteger

import org.mule.weave.v2.model.EvaluationContext

/**
 * An array of pairs that are materialized the first time they, or a pair after them, are read.
 */
class LazyMaterializeArrayObjectSeq(entries: Array[KeyValuePair])(implicit ctx: EvaluationContext) extends EagerObjectSeq with IndexedObjectSeq {

  private val materializeEntries = new Array[KeyValuePair](entries.length)
  private val position: AtomicInteger = new AtomicInteger(0)

  // Materializes entries up to the requested index on first access
  private def valueAt(index: Int): KeyValuePair = {
    // Slots below position are already filled, so they are read without locking.
    if (index < position.get()) {
      materializeEntries(index)
    } else {
      // Position is read again under the lock, so two threads reaching the same index do not
      // materialize a pair twice.
      synchronized {
        var currentPos = position.get()
        while (currentPos <= index && currentPos < entries.length) {
          materializeEntries(currentPos) = entries(currentPos).materialize()(ctx)
          currentPos += 1
          // Position advances only after its slot is stored, so an unlocked reader never sees an
          // empty slot.
          position.set(currentPos)
        }
      }
      materializeEntries(index)
    }
  }

  override def materialized(): Boolean = true

  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    if (index < 0 || index >= entries.length) {
      null
    } else {
      valueAt(index.toInt)
    }
  }

  override def size()(implicit ctx: EvaluationContext): Long = entries.length

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.length == 0
}

object LazyMaterializeArrayObjectSeq {
  def apply(entries: Array[KeyValuePair])(implicit ctx: EvaluationContext): LazyMaterializeArrayObjectSeq = new LazyMaterializeArrayObjectSeq(entries)
}

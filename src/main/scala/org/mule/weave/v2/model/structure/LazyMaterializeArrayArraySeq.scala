/*
 * Holds a fixed array of values and materializes each entry lazily, caching the results in a
 * parallel array. The atomic position counts the leading entries already materialized, so reads
 * below it skip the lock, and size and bounds checks use the source length.
 */
package org.mule.weave.v2.model.structure

import java.util.concurrent.atomic.AtomicInteger

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

class LazyMaterializeArrayArraySeq(entries: Array[Value[_]])(implicit ctx: EvaluationContext) extends BoundedArraySeq {

  private val materializeEntries = new Array[Value[_]](entries.length)
  private val position: AtomicInteger = new AtomicInteger(0)

  // Materializes entries up to the requested index on first access
  private def valueAt(index: Int)(implicit ctx: EvaluationContext): Value[_] = {
    if(index < position.get()) {
      materializeEntries(index)
    } else {
      synchronized {
        var currentPos = position.get()
        // Extends the cached prefix up to the requested index; with position 2 and index 4,
        // entries 2, 3 and 4 are materialized in turn.
        while(currentPos <= index && currentPos < entries.length) {
          materializeEntries(currentPos) = entries(currentPos).materialize(ctx)
          currentPos += 1
          position.set(currentPos)
        }
      }
      materializeEntries(index)
    }
  }

  override def materialized(): Boolean = true

  override def toIterator(): Iterator[Value[_]] = {
    // The cursor belongs to the returned iterator only, and each call creates a fresh one starting
    // at zero.
    var i: Int = 0
    new Iterator[Value[_]] {
      override def hasNext: Boolean = i < entries.length

      override def next(): Value[_] = {
        val value = valueAt(i)
        i += 1
        value
      }
    }
  }

  override def toSeq(): Seq[Value[_]] = toIterator().toSeq

  override def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    if (index < 0 || index >= size()) {
      None
    } else {
      Some(valueAt(index.toInt))
    }
  }

  override def size(): Long = entries.length
}

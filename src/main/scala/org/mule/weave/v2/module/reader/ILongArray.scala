/*
 * Defines a long-indexed array of longs that can be appended to, updated and read by position, and
 * builds search, traversal and iteration helpers only on top of size and apply. Implementations
 * supply the storage, and every default here walks indices from a start position up to size,
 * calling apply once per element.
 */
package org.mule.weave.v2.module.reader

import java.io.Closeable
import java.util.PrimitiveIterator

trait ILongArray extends Closeable {

  def +=(elems: Long): ILongArray

  def ++=(elems: scala.Array[Long]): ILongArray

  def isPersisted: Boolean

  def clear(): Unit

  def update(idx: Long, elem: Long): Unit

  def size: Long

  def apply(idx: Long): Long

  def close(): Unit

  def last: Long = apply(size - 1)

  /**
   * Maps a scan that ran off the end to -1, so indexWhere returns -1 when nothing matches.
   */
  private def negLength(n: Long): Long = if (n >= size) -1 else n

  def indexWhere(p: Long => Boolean, from: Long = 0): Long = {
    val start = from max 0
    val len = size
    var i = start
    while (i < len && !p(apply(i))) i += 1
    val lengthFromStart = i - start
    // start plus lengthFromStart is just i; with size 5 and no match, i ends at 5 and the result
    // is -1.
    negLength(start + lengthFromStart)
  }

  def foreach[U](f: Long => U): Unit = {
    var i = 0
    while (i < size) {
      f(apply(i))
      i += 1
    }
  }

  def find(predicate: Long => Boolean, from: Long = 0): Option[Long] = {
    val len = size
    var i = from max 0
    var maybeElem = Option.empty[Long]

    while (i < len && maybeElem.isEmpty) {
      val elem = apply(i)
      if (predicate(elem)) {
        maybeElem = Some(elem)
      }
      i += 1
    }
    maybeElem
  }

  def map[T](f: Long => T): Seq[T]
  = {
    val len = size
    val builder = Seq.newBuilder[T]
    var i = 0

    while (i < len) {
      builder += f(apply(i))
      i += 1
    }

    builder.result()
  }


  def iterator(from: Long = 0): PrimitiveIterator.OfLong = {
    new LongArrayIterator(this, from)
  }

  class LongArrayIterator(arr: ILongArray, initialPosition: Long = 0) extends PrimitiveIterator.OfLong {

    private var pos: Long = initialPosition

    /**
     * Reads arr.size on every call, so elements appended during iteration are still visited.
     */
    override def hasNext(): Boolean = pos < arr.size

    override def nextLong(): Long = {
      val elem = arr(pos)
      pos += 1
      elem
    }
  }

}

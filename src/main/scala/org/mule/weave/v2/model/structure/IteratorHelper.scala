package org.mule.weave.v2.model.structure

/**
 * Index access over iterators, walking them from the start.
 */
object IteratorHelper {

  /**
   * Returns the element at the index, or None when the index is negative or past the end.
   */
  def apply[T](index: Long, it: Iterator[T]): Option[T] = {
    if (index < 0) {
      None
    } else {
      var i: Long = 0
      while (i < index && it.hasNext) {
        it.next()
        i += 1
      }
      if (it.hasNext) Some(it.next()) else None
    }
  }

  /**
   * Returns the element at the index, or null when there is none.
   */
  def valueAt[T >: Null](index: Long, it: Iterator[T]): T = {
    apply(index, it).orNull
  }
}

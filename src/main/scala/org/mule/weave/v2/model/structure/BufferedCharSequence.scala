package org.mule.weave.v2.model.structure

/**
  * Trait for buffered char sequence intended to represent large strings with certain efficient in memory. Default implementation
  * keeps the string in memory but alternative implementations can store them in disk
  */
trait BufferedCharSequence extends WeaveCharSequence with ToStringIterator {

  def isEmptyCharSequence: Boolean = {
    // Zero from lengthCompare means the length is exactly 0.
    lengthCompare(0) == 0
  }

  def nonEmptyCharSequence: Boolean = !isEmptyCharSequence

  /**
   * Stops at the first non-whitespace char. An empty sequence counts as blank.
   */
  def isBlank: Boolean = {
    var isBlank = true
    val it = iterator()
    while (isBlank && it.hasNext) {
      val chars = it.next()
      var index = 0
      while (isBlank && index < chars.length) {
        if (!Character.isWhitespace(chars.charAt(index))) {
          isBlank = false
        }
        index = index + 1
      }
    }
    isBlank
  }

  def nonBlank: Boolean = !isBlank

  def lengthCompare(len: Int): Int

  def foreach(action: String => Unit): Unit = {
    val it = iterator()
    while(it.hasNext) {
      action(it.next())
    }
  }

  def iterator(): Iterator[String]

  def trim: BufferedCharSequence

  /**
   * Defaults to true; storage-backed implementations may override it.
   */
  def inMemory:Boolean = true
}

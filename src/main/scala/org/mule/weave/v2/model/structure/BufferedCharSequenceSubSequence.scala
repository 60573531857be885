/*
 * Presents a window of another BufferedCharSequence, given by a start offset and a length, without
 * copying it: each read maps an index to offset plus index in the parent. Iteration pulls the
 * window in chunks of at most bufferSize characters, sub-sequences point at the same parent with
 * the offsets added, and trim scans inward from both ends. The first toString call reads the whole
 * window into an InMemoryBufferedCharSequence, which then serves charAt, subSequence and trim.
 */
package org.mule.weave.v2.model.structure

class BufferedCharSequenceSubSequence(bcs: BufferedCharSequence, offset: Int, val _length: Int, bufferSize: Int) extends BufferedCharSequence {
  /**
   * Stays null until toString runs; nothing else assigns it.
   */
  private var _inMemoryBufferedCharSequence: InMemoryBufferedCharSequence = _

  override def length(): Int = _length

  /**
   * A negative len gives 1, an equal length gives 0 and a longer one gives 1; a shorter one gives
   * the negative difference, so length 5 against 8 returns -3.
   */
  override def lengthCompare(len: Int): Int = {
    if (len < 0)
      1
    else if (length() == len)
      0
    else if (length() > len)
      1
    else
      length() - len
  }

  override def charAt(index: Int): Char = {
    if (index < 0) {
      throw new IndexOutOfBoundsException(s"Index out of range: $index")
    }

    if (index >= length()) {
      throw new IndexOutOfBoundsException(s"Index out of range: $index")
    }

    if (_inMemoryBufferedCharSequence != null) {
      _inMemoryBufferedCharSequence.charAt(index)
    } else {
      bcs.charAt(offset + index)
    }
  }

  override def iterator(): Iterator[String] = {
    val bufferedCharSequenceLength = length()
    // Reads the underlying sequence in chunks of at most bufferSize characters
    new Iterator[String]() {

      private var buffer: String = _
      private var offsetIdx: Int = offset
      private var remaining: Int = bufferedCharSequenceLength

      // Loads the first chunk at once so hasNext is right before any next call; for length 10 and
      // bufferSize 4 the chunks are 4, 4, then 2 characters.
      initialize()

      private def initialize(): Unit = {
        loadBuffer()
      }

      private def bufferLength: Int = {
        Math.min(remaining, bufferSize)
      }

      override def hasNext: Boolean = buffer != null

      override def next(): String = {
        if (hasNext) {
          val current: String = buffer
          // Loads the following chunk ahead of time, so hasNext turns false as soon as the last
          // chunk is returned.
          loadBuffer()
          current
        } else {
          // Throws NoSuchElementException, as an exhausted iterator does.
          Iterator.empty.next()
        }
      }

      private def loadBuffer(): Unit = {
        if (remaining > 0) {
          val builder = new StringBuilder()
          for (i <- 0 until bufferLength) {
            builder.append(bcs.charAt (offsetIdx + i))
          }
          buffer = builder.toString()
          offsetIdx += buffer.length
          remaining -= buffer.length
        } else {
          buffer = null
        }
      }
    }
  }

  override def subSequence(beginIndex: Int, endIndex: Int): BufferedCharSequence = {
    if (beginIndex < 0 || endIndex < 0 || endIndex > length() || beginIndex > endIndex) {
      throw new IndexOutOfBoundsException(s"start: $beginIndex, end: $endIndex, length: ${length()}")
    }
    if (this.lengthCompare (endIndex) < 0) {
      throw new IndexOutOfBoundsException(s"start: $beginIndex, end: $endIndex, length lower than end index")
    }
    if (_inMemoryBufferedCharSequence != null) {
      _inMemoryBufferedCharSequence.subSequence(beginIndex, endIndex)
    } else {
      // Builds on bcs directly rather than on this view, so nested sub-sequences never add a layer
      // of lookups.
      BufferedCharSequenceSubSequence (bcs, offset + beginIndex, endIndex - beginIndex, bufferSize)
    }
  }

  override def trim: BufferedCharSequence = {
    if (_inMemoryBufferedCharSequence != null) {
      _inMemoryBufferedCharSequence.trim
    } else {
      var beginIndex = 0
      var endIndex = length()
      // Characters at or below a space, control characters included, count as whitespace, as in
      // String.trim.
      while (beginIndex < endIndex && (bcs.charAt(offset + beginIndex) <= ' ')) {
        beginIndex += 1
      }
      while (beginIndex < endIndex && (bcs.charAt(offset + endIndex - 1) <= ' ')) {
        endIndex -= 1
      }
      // Returns this unchanged when nothing was trimmed; an all-whitespace window gives an empty
      // sub-sequence.
      if (beginIndex > 0 || endIndex < length()) {
        subSequence(beginIndex, endIndex)
      } else this
    }
  }

  override def toString(): String = {
    if (_inMemoryBufferedCharSequence == null) {
      _inMemoryBufferedCharSequence = InMemoryBufferedCharSequence(readAll())
    }
    _inMemoryBufferedCharSequence.toString()
  }

  private def readAll(): String = {
    val builder = new StringBuilder()
    for (index <- 0 until length()) {
      builder.append(bcs.charAt(offset + index))
    }
    builder.toString()
  }

  /**
   * Reports the parent's state, not whether toString has cached a copy here.
   */
  override def inMemory: Boolean = bcs.inMemory
}

object BufferedCharSequenceSubSequence {
  /**
   * Uses a default chunk size of 4096 characters.
   */
  def apply(bcs: BufferedCharSequence, offset: Int, length: Int): BufferedCharSequenceSubSequence = BufferedCharSequenceSubSequence(bcs, offset, length, 1024 * 4)

  def apply(bcs: BufferedCharSequence, offset: Int, length: Int, bufferSize: Int): BufferedCharSequenceSubSequence = new BufferedCharSequenceSubSequence(bcs, offset, length, bufferSize)
}

/*
 * Presents a chunked reader as a character sequence. Chunks load lazily, and only the latest one
 * is kept, tagged with its global index range and the reader position after it. Random access
 * moves forward through chunks and rewinds the reader to the start when an earlier index is
 * requested. The length is cached once the last chunk is passed. toString pulls the whole source
 * into an in-memory copy that later calls use instead of the reader.
 */
package org.mule.weave.v2.model.structure

object ReaderBasedBufferedCharSequence {

  def apply[T <: BufferedCharSequenceReaderPosition](reader: BufferedCharSequenceReader[T]): ReaderBasedBufferedCharSequence[T] = {
    apply(reader, 4096)
  }

  def apply[T <: BufferedCharSequenceReaderPosition](reader: BufferedCharSequenceReader[T], bufferSize: Int) = new ReaderBasedBufferedCharSequence[T](reader, bufferSize)
}

/**
  * BufferedCharSequence implementation backed by a SourceStream.
  *
  * @param reader     a BufferedCharSequenceReader to read the source
  * @param bufferSize the buffer length to use to load data from the source to
  *                   satisfy the BufferedCharSequence operations.
  */
class ReaderBasedBufferedCharSequence[T <: BufferedCharSequenceReaderPosition](reader: BufferedCharSequenceReader[T], bufferSize: Int)
  extends BufferedCharSequence {

  //Once we read the entire stream we hold the stream data here.
  private var _inMemoryBufferedCharSequence: InMemoryBufferedCharSequence = _
  /**
   * -1 means unknown; it is set once reading passes the last chunk or toString loads everything.
   */
  private var _bufferedCharSequenceLength: Int = -1
  //Holds the last buffer read from the stream
  private var _charSequenceBuffer: StreamCharSequenceBuffer[T] = _

  /**
   * Walks forward until readChunk returns None. The last chunk's end index plus one is the length,
   * e.g. chunks of 4096 and 100 chars span 0-4095 and 4096-4195, giving 4196; an empty source
   * gives 0.
   */
  override def length(): Int = {
    if (_bufferedCharSequenceLength == -1) {
      if (_charSequenceBuffer == null) {
        // Read one cycle
        reader.reset()
      }
      var maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      while (maybeCharBuffer.nonEmpty) {
        _charSequenceBuffer = maybeCharBuffer.get
        maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      }

      //Read all the stream
      //The length is the current accumulated length

      if (_charSequenceBuffer != null) {
        _bufferedCharSequenceLength = _charSequenceBuffer.charsIndexRange.to + 1
      } else {
        _bufferedCharSequenceLength = 0
      }
    }
    _bufferedCharSequenceLength
  }

  override def charAt(index: Int): Char = {
    if (index < 0) {
      throw new IndexOutOfBoundsException(s"Index out of range: ${index}")
    }
    if (_bufferedCharSequenceLength != -1 && index >= _bufferedCharSequenceLength) {
      throw new IndexOutOfBoundsException(s"Index out of range: ${index}")
    }
    // After toString, reads come from the in-memory copy.
    if (_inMemoryBufferedCharSequence != null) {
      try {
        return _inMemoryBufferedCharSequence.charAt(index)
      } catch {
        case _: StringIndexOutOfBoundsException =>
          throw new IndexOutOfBoundsException(s"Index out of range: ${index}")
      }
    }
    //If we have not started to read the stream
    //Or index is behind current CharBuffer
    if (_charSequenceBuffer == null || (_charSequenceBuffer.charsIndexRange.from > index)) {
      // Chunks only read forward, so an unloaded sequence or an index before the current chunk
      // restarts from the source start; an empty source records length 0, which makes charAtBuffer
      // throw.
      resetCharBuffer()
      val maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      if (maybeCharBuffer.isDefined) {
        _charSequenceBuffer = maybeCharBuffer.get
      } else if (_bufferedCharSequenceLength == -1) {
        if (_charSequenceBuffer != null) {
          _bufferedCharSequenceLength = _charSequenceBuffer.charsIndexRange.to + 1
        } else {
          _bufferedCharSequenceLength = 0
        }
      }
    }

    // Moves one chunk per call until the index is in range, using one stack frame per chunk
    // skipped. When the source runs out the length becomes known and the first check throws,
    // ending the recursion.
    def charAtBuffer(index: Int): Char = {
      if (_bufferedCharSequenceLength != -1 && index >= _bufferedCharSequenceLength) {
        throw new IndexOutOfBoundsException(s"Index out of range: ${index}")
      }
      if (_charSequenceBuffer.charsIndexRange.contains(index)) {
        return _charSequenceBuffer.charAt(index)
      }
      val maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      if (maybeCharBuffer.isDefined) {
        _charSequenceBuffer = maybeCharBuffer.get
      } else if (_bufferedCharSequenceLength == -1) {
        if (_charSequenceBuffer != null) {
          _bufferedCharSequenceLength = _charSequenceBuffer.charsIndexRange.to + 1
        } else {
          _bufferedCharSequenceLength = 0
        }
      }
      charAtBuffer(index)
    }

    charAtBuffer(index)
  }

  // $COVERAGE-OFF$
  override def lengthCompare(len: Int): Int = {
    // Same sign convention as the in-memory version: 0 if equal, 1 if longer, a negative
    // difference if shorter.
    if (len < 0) {
      return 1
    }
    //The length is already known, compare with it
    if (_bufferedCharSequenceLength != -1) {
      if (_bufferedCharSequenceLength == len) {
        return 0
      }
      if (_bufferedCharSequenceLength > len) {
        return 1
      }
      return _bufferedCharSequenceLength - len
    }

    //Secuently go over all the buffers
    var i = 0
    val it = iterator()
    while (it.hasNext) {
      // Stops once the summed chunk lengths pass len, so long sources need not be read fully. The
      // last check is made before adding a chunk, so positive results can exceed 1: chunks 4, 4, 4
      // against len 10 return 2.
      if (i > len) {
        return 1
      }
      i = i + it.next().length
    }
    i - len
  }

  // $COVERAGE-ON$

  override def iterator(): Iterator[String] = {
    if (inMemory) {
      return _inMemoryBufferedCharSequence.iterator()
    }

    // Each iterator resets the reader and keeps its own current chunk, seeking back to it before
    // every read, so it does not share the chunk cached for charAt.
    new Iterator[String] {
      private var cb: StreamCharSequenceBuffer[T] = _

      init()

      override def hasNext: Boolean = {
        cb != null
      }

      override def next(): String = {
        if (hasNext) {
          val current = cb
          // The following chunk is loaded before the current one is returned, so hasNext stays
          // correct; past the end, Iterator.empty.next throws NoSuchElementException.
          loadBuffer()
          return current.chars.toString()
        }
        Iterator.empty.next()
      }

      private def init() = {
        reader.reset()
        loadBuffer()
      }

      private def loadBuffer(): Unit = {
        cb = nextCharBuffer(cb).orNull
      }
    }

  }

  override def subSequence(beginIndex: Int, endIndex: Int): BufferedCharSequence = {
    subSequence(beginIndex, endIndex, lengthValidation = true)
  }

  private def subSequence(beginIndex: Int, endIndex: Int, lengthValidation: Boolean): BufferedCharSequence = {
    if (beginIndex < 0 || endIndex < 0 || beginIndex > endIndex) {
      throw new IndexOutOfBoundsException(s"start: ${beginIndex}, end: ${endIndex}")
    }
    if (lengthValidation) {
      // Stops reading the source once it has passed endIndex.
      if (lengthCompare(endIndex) < 0) {
        throw new IndexOutOfBoundsException(s"start: ${beginIndex}, end: ${endIndex}, length lower than end index")
      }
    }
    if (_inMemoryBufferedCharSequence != null) {
      return _inMemoryBufferedCharSequence.subSequence(beginIndex, endIndex)
    }
    // A view by offset and length, e.g. (10, 25) gives offset 10 and length 15.
    BufferedCharSequenceSubSequence(this, beginIndex, endIndex - beginIndex, bufferSize)
  }

  override def trim: BufferedCharSequence = {
    if (_inMemoryBufferedCharSequence != null) {
      return _inMemoryBufferedCharSequence.trim
    }
    var beginIndex = 0
    var endIndex = length()

    var break = false

    while ((beginIndex < endIndex) && !break) {
      // Chars up to ' ' count as blank here, as in String.trim, unlike the Character.isWhitespace
      // test in isBlank; e.g. "  ab " yields indexes 2 to 4.
      break = !(charAt(beginIndex) <= ' ')
      if (!break) {
        beginIndex = beginIndex + 1
      }
    }

    break = false
    while ((beginIndex < endIndex) && !break) {
      break = !(charAt(endIndex - 1) <= ' ')
      if (!break) {
        endIndex = endIndex - 1
      }
    }

    if (beginIndex > 0 || endIndex < length()) {
      // The bounds come from length(), so the length check is skipped.
      subSequence(beginIndex, endIndex, lengthValidation = false)
    } else {
      this
    }
  }

  private def resetCharBuffer(): Unit = {
    reader.reset()
    _charSequenceBuffer = null
  }

  //We load the chars when we start to iterate or access an element
  private def nextCharBuffer(cb: StreamCharSequenceBuffer[T]): Option[StreamCharSequenceBuffer[T]] = {
    // Every read seeks first because iteration and random access share one reader.
    val maybeCharSequence = readCharBuffer(cb)
    if (maybeCharSequence.isEmpty) {
      return None
    }

    // The new range starts after the previous chunk, e.g. after 0-4095 a 100-char chunk spans
    // 4096-4195. reader.position() is taken after the read so that the next read can seek there.
    val currentLength: Int = if (cb != null) cb.charsIndexRange.to + 1 else 0
    val cs = maybeCharSequence.get
    val charsIndexRange = CharsIndexRange(currentLength, currentLength + cs.length() - 1)
    Some(StreamCharSequenceBuffer(reader.position(), cs, charsIndexRange))
  }

  private def readCharBuffer(cb: StreamCharSequenceBuffer[T]): Option[String] = {
    seekReader(cb)
    reader.readChunk()
  }

  private def seekReader(cb: StreamCharSequenceBuffer[T]): Unit = {
    if (cb != null) {
      reader.seek(cb.position)
    }
  }

  override def toString(): String = {
    if (_inMemoryBufferedCharSequence == null) {
      // The cached copy also fixes the length if it is still unknown.
      _inMemoryBufferedCharSequence = InMemoryBufferedCharSequence(readAll())
      if (_bufferedCharSequenceLength == -1) {
        _bufferedCharSequenceLength = _inMemoryBufferedCharSequence.length()
      }
    }
    _inMemoryBufferedCharSequence.toString
  }

  /**
   * True only after toString has loaded the source.
   */
  override def inMemory: Boolean = _inMemoryBufferedCharSequence != null && _inMemoryBufferedCharSequence.inMemory

  private def readAll(): String = {
    reader.readAll()
  }
}

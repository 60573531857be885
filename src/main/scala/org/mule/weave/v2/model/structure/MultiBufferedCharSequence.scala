/*
 * Presents an array of character sequences as one concatenated sequence, walking the pieces lazily
 * through a cursor that records each piece's array index and its starting offset in the whole.
 * length, lengthCompare and charAt move this cursor and cache the total length once the end is
 * reached, and charAt restarts from the first piece when asked for an index before the cursor.
 * toString joins every piece into an in-memory sequence, after which charAt, subSequence and trim
 * answer from that copy. All of this works through mutable fields that these methods share.
 */
package org.mule.weave.v2.model.structure

class MultiBufferedCharSequence(charSequences:Array[CharSequence], bufferSize:Int) extends BufferedCharSequence {

  /**
   * Set only by toString; once it is non-null, charAt, subSequence and trim answer from it.
   */
  private var _inMemoryBufferedCharSequence : InMemoryBufferedCharSequence = null
  /**
   * -1 means the length is not yet known; length, toString and charAt store the total once it is
   * found.
   */
  private var _bufferedCharSequenceLength = -1
  /**
   * Cursor on the current piece; it only moves forward except when charAt resets it to null.
   */
  private var _charSequenceBuffer : MultiBufferedCharSequenceBuffer = null
  override def length(): Int = {
    if(_bufferedCharSequenceLength == -1){
      var _length = 0
      // Resumes from the cursor rather than from the start, e.g. a cursor with offset 5 over 3
      // chars counts 8 before adding the later pieces.
      if(_charSequenceBuffer != null){
        _length += _charSequenceBuffer.offset + _charSequenceBuffer.chars.length
      }
      var maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      while(maybeCharBuffer.nonEmpty){
        _charSequenceBuffer = maybeCharBuffer.get
        _length += _charSequenceBuffer.chars.length
        maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      }
      _bufferedCharSequenceLength = _length
    }
    _bufferedCharSequenceLength
  }

  override def lengthCompare(len: Int): Int = {
    if(len < 0){
      return 1;
    }

    // With a cached length no walk is needed; a shorter length returns the negative difference,
    // e.g. length 3 against 5 gives -2.
    if(_bufferedCharSequenceLength != -1){
      if(_bufferedCharSequenceLength == len){
        return 0
      }else if(_bufferedCharSequenceLength > len){
        return 1
      }else{
        return _bufferedCharSequenceLength - len;
      }
    }

    //Walk the chunks until the accumulated length passes len
    var i = 0;
    val it = iterator()
    while (it.hasNext) {
      // Stops once the running sum exceeds len, so later pieces are never expanded.
      if (i > len) return 1;
      i += it.next().length
    }
    i - len
  }

  override def charAt(index: Int): Char = {
    if(index < 0){
      throw new IndexOutOfBoundsException(s"Index out of range: $index")
    }
    if(_bufferedCharSequenceLength != -1 && index >= _bufferedCharSequenceLength){
      throw new IndexOutOfBoundsException(s"Index out of range: $index")
    }
    if(_inMemoryBufferedCharSequence != null){
      try {
        return _inMemoryBufferedCharSequence.charAt(index)
      }catch {
        case _:StringIndexOutOfBoundsException => throw new IndexOutOfBoundsException(s"Index out of range: $index")
      }
    }
    // The cursor cannot move backwards, so an index before its offset forces a restart from piece
    // 0.
    if(_charSequenceBuffer == null || _charSequenceBuffer.offset > index){
      resetCharBuffer();
      val maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
      if(maybeCharBuffer.isDefined){
        _charSequenceBuffer = maybeCharBuffer.get
      }else if(_bufferedCharSequenceLength == -1){
        if(_charSequenceBuffer != null){
          _bufferedCharSequenceLength = _charSequenceBuffer.offset + _charSequenceBuffer.chars.length
        }else{
          _bufferedCharSequenceLength = 0
        }
      }
    }

    // Passes the whole-sequence index to the current piece; when that throws, it steps to the next
    // piece and retries, recursing once per skipped piece. Past the last piece the total length
    // gets cached, so the check at the top throws on the next round.
    def charAtBuffer(index:Int) : Char = {
      if(_bufferedCharSequenceLength != -1 && index >= _bufferedCharSequenceLength){
        throw new IndexOutOfBoundsException(s"Index out of range: $index")
      }
      try{
        return _charSequenceBuffer.charAt(index)
      }catch {
        case _:IndexOutOfBoundsException => {
          val maybeCharBuffer = nextCharBuffer(_charSequenceBuffer)
          if(maybeCharBuffer.isDefined){
            _charSequenceBuffer = maybeCharBuffer.get
          }else if(_bufferedCharSequenceLength == -1){
            if(_charSequenceBuffer != null){
              _bufferedCharSequenceLength = _charSequenceBuffer.offset + _charSequenceBuffer.chars.length
            }else{
              _bufferedCharSequenceLength = 0
            }
          }
          charAtBuffer(index)
        }
      }
    }
    charAtBuffer(index)
  }

  /**
   * With current at offset 4 over 3 chars, the next piece gets index+1 and offset 7; None past the
   * last piece.
   */
  private def nextCharBuffer(current:MultiBufferedCharSequenceBuffer) : Option[MultiBufferedCharSequenceBuffer] = {
    if(charSequences.isEmpty){
      return None
    }
    val index = if(current != null){
      current.index + 1
    }else{
      0
    }
    val offset = if(current != null){
      current.offset + current.chars.length
    }else{
      0
    }
    if(index < charSequences.length){
      val cs = charSequences(index)
      Some(new MultiBufferedCharSequenceBuffer(index,offset,cs))
    }else{
      None
    }
  }

  private def resetCharBuffer():Unit = {
    _charSequenceBuffer = null
  }

  /**
   * Nested BufferedCharSequence pieces contribute their own chunks instead of one string.
   */
  override def iterator(): Iterator[String] = {
    charSequences.flatMap {
      case str: String => Iterator.single(str)
      case bufferedCharSequence: BufferedCharSequence => bufferedCharSequence.iterator()
      case cs => Iterator.single(cs.toString)
    }.iterator
  }

  override def subSequence(beginIndex: Int, endIndex: Int): BufferedCharSequence = {
    subSequence(beginIndex, endIndex,lengthValidation = true)
  }

  private def subSequence(beginIndex: Int, endIndex: Int, lengthValidation:Boolean): BufferedCharSequence = {
    if(beginIndex < 0 || endIndex < 0 || beginIndex > endIndex){
      throw new IndexOutOfBoundsException(s"start: $beginIndex, end: $endIndex")
    }
    // A negative lengthCompare means fewer chars than endIndex.
    if(lengthValidation && this.lengthCompare(endIndex) < 0){
      throw new IndexOutOfBoundsException(s"start: $beginIndex, end: $endIndex, length lower than end index")
    }
    if(_inMemoryBufferedCharSequence != null){
      return _inMemoryBufferedCharSequence.subSequence(beginIndex,endIndex)
    }
    // Otherwise a lazy view of this sequence, with length endIndex - beginIndex.
    BufferedCharSequenceSubSequence(this,beginIndex,endIndex - beginIndex,bufferSize)
  }

  override def trim: BufferedCharSequence = {
    if(_inMemoryBufferedCharSequence != null){
      return _inMemoryBufferedCharSequence.trim
    }
    var beginIndex = 0
    var endIndex = length()

    // Chars up to ' ' are dropped from both ends, as String.trim does.
    while (beginIndex < endIndex && this.charAt(beginIndex) <= ' ') beginIndex += 1
    while (beginIndex < endIndex && this.charAt(endIndex - 1) <= ' ') endIndex -= 1
    if(beginIndex > 0 || endIndex < length()){
      // The bounds come from length(), so checking them again is skipped.
      this.subSequence(beginIndex,endIndex,lengthValidation = false)
    }else{
      this
    }
  }

  override def toString: String = {
    if(_inMemoryBufferedCharSequence == null){
      // Joins every piece into one String.
      _inMemoryBufferedCharSequence = InMemoryBufferedCharSequence(readAll())
      if(_bufferedCharSequenceLength == -1){
        _bufferedCharSequenceLength = _inMemoryBufferedCharSequence.length()
      }
    }
    _inMemoryBufferedCharSequence.toString
  }

  private def readAll() : String = {
    val builder = charSequences.foldLeft(new StringBuilder())((builder, bcs) => {
      builder.append(bcs.toString)
    })
    builder.toString()
  }

  /**
   * Plain strings and other non-buffered pieces count as in memory.
   */
  override def inMemory: Boolean = {
    !charSequences.exists {
      case bufferedCharSequence: BufferedCharSequence if (!bufferedCharSequence.inMemory) => true
      case _ => false
    }
  }
}

object MultiBufferedCharSequence{
  def apply(charSequences:Array[CharSequence]): MultiBufferedCharSequence = {
    // 4096 becomes the bufferSize handed to sub-sequence views.
    MultiBufferedCharSequence(charSequences,4096);
  }

  def apply(charSequences:Array[CharSequence], bufferSize:Int): MultiBufferedCharSequence = {
    new MultiBufferedCharSequence(charSequences,bufferSize);
  }
}

package org.mule.weave.v2.module.reader

/**
  * Source reader based off a external char array
  *
  * @param content the chars
  */
class CharArraySourceReader(content: Array[Char]) extends SourceReader {

  var index: Int = 0

  override def position(): Long = index

  /**
   * At index 0 this yields -1.
   */
  override def previousPosition(): Long = position() - 1

  override def seek(position: Long): Unit = this.index = position.toInt

  override def inMemoryReader(): Boolean = true

  override def lookAheadAscii(): Int = {
    if (hastNext()) {
      content(index)
    } else {
      // Past the end, EOF is returned and the index does not move.
      ReaderInput.EOF
    }
  }

  def hastNext(): Boolean = {
    content.length > index
  }

  /**
   * Position and length count chars, not bytes, so this gives the same result as readAsciiString.
   */
  override def readEncodedString(position: Long, length: Long): String = {
    new String(content, position.toInt, length.toInt)
  }

  override def read(): Int = {
    if (hastNext()) {
      val result: Char = content(index)
      index = index + 1
      result
    } else {
      ReaderInput.EOF
    }
  }

  override def readAsciiString(startPosition: Long, length: Long): String = {
    new String(content, startPosition.toInt, length.toInt)
  }

  override def close(): Unit = {
    //NOP
  }

  override def isByteBased: Boolean = false
}

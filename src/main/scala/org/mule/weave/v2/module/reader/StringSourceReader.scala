package org.mule.weave.v2.module.reader

/**
  * Source reader over a String held in memory. Positions are char indexes.
  *
  * @param content the string to read
  */
class StringSourceReader(content: String) extends SourceReader {

  var index: Int = 0

  override def position(): Long = index

  override def previousPosition(): Long = position() - 1

  override def seek(position: Long): Unit = this.index = position.toInt

  override def inMemoryReader(): Boolean = true

  override def lookAheadAscii(): Int = {
    if (index < content.length) {
      content.charAt(index)
    } else {
      ReaderInput.EOF
    }
  }

  override def read(): Int = {
    if (index < content.length) {
      val result: Char = content.charAt(index)
      index = index + 1
      result
    } else {
      ReaderInput.EOF
    }
  }

  override def readEncodedString(position: Long, length: Long): String = {
    content.substring(position.toInt, (position + length).toInt)
  }

  override def readAsciiString(startPosition: Long, length: Long): String = readEncodedString(startPosition, length)

  override def close(): Unit = {
    //NOP
  }

  override def isByteBased: Boolean = false
}

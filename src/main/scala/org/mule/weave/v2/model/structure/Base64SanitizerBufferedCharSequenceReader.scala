package org.mule.weave.v2.model.structure

import org.mule.weave.v2.core.util.Base64Helper

/**
  * Implementation of BufferedCharSequenceReader that reads by chunks from a base64 encoded char sequence and generates
  * the chunks sanitizing the source
  *
  * @param base64EncodedCharSequence the source char sequence
  * @param charsToRead the amount of chars read for each chunk
  */
class Base64SanitizerBufferedCharSequenceReader(base64EncodedCharSequence: CharSequence, charsToRead: Int) extends BufferedCharSequenceReader[Base64SanitizerBufferedCharSequenceReaderPosition] {

  /**
   * Indexes refer to raw characters of the source, not to the sanitized output.
   */
  private var _position: Base64SanitizerBufferedCharSequenceReaderPosition = Base64SanitizerBufferedCharSequenceReaderPosition(0)

  override def reset(): Unit = {
    seek(Base64SanitizerBufferedCharSequenceReaderPosition(0))
  }

  override def seek(position: Base64SanitizerBufferedCharSequenceReaderPosition): Unit = {
    _position = position
  }

  override def position(): Base64SanitizerBufferedCharSequenceReaderPosition = _position

  override def readChunk(): Option[String] = {
    var chunk: Base64SanitizerChars = readNextChunk(_position.index, charsToRead, base64EncodedCharSequence)
    // A chunk that sanitizes to nothing but consumed chars is skipped, so data after it is read.
    while (chunk.chunk.isEmpty && chunk.lastIndexRead >= _position.index) {
      _position = Base64SanitizerBufferedCharSequenceReaderPosition(chunk.lastIndexRead + 1)
      chunk = readNextChunk(_position.index, charsToRead, base64EncodedCharSequence)
    }
    // At the end of the source it returns None.
    if (chunk.chunk.isEmpty) {
      None
    } else {
      // The next read starts one past the last raw char consumed, even when sanitizing shortened
      // the chunk.
      _position = Base64SanitizerBufferedCharSequenceReaderPosition(chunk.lastIndexRead + 1)
      Some(chunk.chunk)
    }
  }

  private def readNextChunk(offset: Int, charsToRead: Int, source: CharSequence): Base64SanitizerChars = {
    var charsCounter = 0
    var index = offset
    val builder = new java.lang.StringBuilder()
    try {
      while (charsCounter < charsToRead) {
        val charAt = source.charAt(index)
        index = index + 1
        builder.append(charAt)
        charsCounter += 1
      }
      Base64SanitizerChars(lastIndexRead = index - 1, chunk = Base64Helper.sanitize(builder.toString()))
    } catch {
      // The failing charAt did not advance index, so index - 1 is the last char read. E.g. length
      // 10, offset 8 gives lastIndexRead 9.
      case _: IndexOutOfBoundsException => {
        Base64SanitizerChars(lastIndexRead = index - 1, chunk = Base64Helper.sanitize(builder.toString()))
      }
    }
  }

  override def readAll(): String = {
    val unescapeChars = base64EncodedCharSequence.toString
    // Moving to the end makes a later readChunk return None.
    _position = Base64SanitizerBufferedCharSequenceReaderPosition(unescapeChars.length)
    Base64Helper.sanitize(unescapeChars)
  }

  private case class Base64SanitizerChars(lastIndexRead: Int, chunk: String)
}

case class Base64SanitizerBufferedCharSequenceReaderPosition(index: Int) extends BufferedCharSequenceReaderPosition

object Base64SanitizerBufferedCharSequenceReader {
  /**
   * The default chunk is 4096 raw chars.
   */
  def apply(base64EncodedCharSequence: CharSequence): Base64SanitizerBufferedCharSequenceReader = apply(base64EncodedCharSequence, 4 * 1024)

  def apply(base64EncodedCharSequence: CharSequence, charsToRead: Int): Base64SanitizerBufferedCharSequenceReader = new Base64SanitizerBufferedCharSequenceReader(base64EncodedCharSequence, charsToRead)
}

package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.structure.BufferedCharSequenceReader

import java.nio.charset.StandardCharsets

/**
  * Reads the UTF-8 bytes from offset to offset + length of a source reader in chunks of chars.
  * Positions are byte offsets.
  */
class UTF8BufferedCharSequenceReader(reader: UTF8StreamSourceReader, offset: Long, length: Long) extends BufferedCharSequenceReader[UTF8BufferedCharSequenceReaderPosition] {

  private var pos: Long = offset

  override def reset(): Unit = pos = offset

  override def seek(position: UTF8BufferedCharSequenceReaderPosition): Unit = pos = position.offset

  override def position(): UTF8BufferedCharSequenceReaderPosition = UTF8BufferedCharSequenceReaderPosition(pos)

  override def readChunk(): Option[String] = {
    val end = offset + length
    if (pos >= end) {
      None
    } else {
      val chunk = reader.readEncodedCharsUntilSize(pos, end - pos, UTF8BufferedCharSequenceReader.CHUNK_SIZE)
      pos += chunk.getBytes(StandardCharsets.UTF_8).length
      Some(chunk)
    }
  }

  override def readAll(): String = {
    pos = offset + length
    reader.readEncodedString(offset, length)
  }
}

object UTF8BufferedCharSequenceReader {

  private val CHUNK_SIZE = 4096

  def apply(reader: UTF8StreamSourceReader, offset: Long, length: Long): UTF8BufferedCharSequenceReader = new UTF8BufferedCharSequenceReader(reader, offset, length)
}

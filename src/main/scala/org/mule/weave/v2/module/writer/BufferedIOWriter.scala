package org.mule.weave.v2.module.writer

import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

/**
 * Writes text into a stream in one charset, keeping up to bufferSize chars before encoding them.
 */
class BufferedIOWriter(os: OutputStream, charset: Charset, bufferSize: Int) extends AutoCloseable {

  private val encoder = new OutputStreamWriter(os, charset.newEncoder())
  private val buffer = new Array[Char](bufferSize)
  private var count = 0

  def write(str: String): Unit = {
    var offset = 0
    while (offset < str.length) {
      if (count == buffer.length) {
        flushBuffer()
      }
      val length = Math.min(buffer.length - count, str.length - offset)
      str.getChars(offset, offset + length, buffer, count)
      count += length
      offset += length
    }
  }

  private def flushBuffer(): Unit = {
    encoder.write(buffer, 0, count)
    count = 0
  }

  /**
   * Encodes the buffered chars and flushes the stream.
   */
  def flush(): Unit = {
    flushBuffer()
    encoder.flush()
  }

  override def close(): Unit = {
    flush()
    encoder.close()
  }
}

object BufferedIOWriter {
  def apply(os: OutputStream, charset: Charset, bufferSize: Int): BufferedIOWriter = new BufferedIOWriter(os, charset, bufferSize)
}

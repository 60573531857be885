package org.mule.weave.v2.model.structure

import java.io.InputStream
import java.util.Base64

import org.mule.weave.v2.core.exception.InvalidBase64ContentException
import org.mule.weave.v2.parser.location.LocationCapable

/**
  * Streams the bytes of a base64 encoded char sequence, decoding it chunk by chunk. Whitespace in
  * the source, such as the line breaks of wrapped base64, is skipped.
  *
  * @param charSequence    the base64 encoded chars
  * @param locationCapable the location reported when the chars are not valid base64
  */
class Base64DecodedInputStream(charSequence: CharSequence, locationCapable: LocationCapable) extends InputStream {

  private val reader = Base64SanitizerBufferedCharSequenceReader(charSequence)
  // Chars of an incomplete 4-char group, carried to the next chunk
  private var pending: String = ""
  private var buffer: Array[Byte] = Array.empty
  private var bufferIndex: Int = 0
  private var ended: Boolean = false

  /**
    * Decodes chunks until there are bytes to return or the source ends. Only whole 4-char groups
    * are decoded before the end; the last group goes as it is, so its errors are reported.
    */
  private def fill(): Boolean = {
    while (bufferIndex >= buffer.length && !ended) {
      val chars = reader.readChunk() match {
        case Some(chunk) =>
          val all = pending + chunk
          val wholeGroups = all.length - (all.length % 4)
          pending = all.substring(wholeGroups)
          all.substring(0, wholeGroups)
        case None =>
          ended = true
          pending
      }
      buffer = decode(chars)
      bufferIndex = 0
    }
    bufferIndex < buffer.length
  }

  private def decode(chars: String): Array[Byte] = {
    try {
      Base64.getDecoder.decode(chars)
    } catch {
      case illegalArgumentException: IllegalArgumentException =>
        throw new InvalidBase64ContentException(locationCapable.location(), illegalArgumentException.getMessage)
    }
  }

  override def read(): Int = {
    if (fill()) {
      val result = buffer(bufferIndex) & 0xFF
      bufferIndex += 1
      result
    } else {
      -1
    }
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    if (len == 0) {
      0
    } else if (!fill()) {
      -1
    } else {
      val count = Math.min(len, buffer.length - bufferIndex)
      System.arraycopy(buffer, bufferIndex, b, off, count)
      bufferIndex += count
      count
    }
  }
}

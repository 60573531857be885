/*
 * Converts between binary content and its Base64 or hexadecimal text forms. Eager conversions
 * return byte arrays or strings, while the char-sequence variants wrap the input in streaming
 * Base64 types. Decoding failures are rethrown as located exceptions built from the caller's
 * LocationCapable.
 */
package org.mule.weave.v2.core.util

import org.mule.weave.v2.core.exception.InvalidBase64ContentException
import org.mule.weave.v2.core.exception.binary.InvalidHexStringContentException
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.structure.Base64DecodedInputStream
import org.mule.weave.v2.model.structure.Base64EncodedBufferedCharSequence
import org.mule.weave.v2.model.values.BinaryValue

import java.io.InputStream
import java.util.Base64

object BinaryHelper {

  def fromBase64String(base64String: String, locationCapable: LocationCapable): Array[Byte] = {
    try {

      // Whitespace is removed first because the basic java.util.Base64 decoder rejects characters
      // outside the Base64 alphabet with IllegalArgumentException, which is mapped below.
      val sanitizedBase64String = Base64Helper.sanitize(base64String)
      Base64.getDecoder.decode(sanitizedBase64String)
    } catch {
      case illegalArgumentException: IllegalArgumentException =>
        throw new InvalidBase64ContentException(locationCapable.location(), illegalArgumentException.getMessage)
    }
  }

  def fromBase64CharSequence(charSequence: CharSequence, locationCapable: LocationCapable): InputStream = {
    new Base64DecodedInputStream(charSequence, locationCapable)
  }

  def toBase64String(binaryContent: SeekableStream, memoryService: MemoryService): String = {
    val bytes = BinaryValue.getBytesFromSeekableStream(binaryContent, memoryService)
    Base64.getEncoder().encodeToString(bytes)
  }

  def toBase64CharSequence(seekableStream: SeekableStream, memoryService: MemoryService, bufferSize: Int): CharSequence = {
    Base64EncodedBufferedCharSequence(seekableStream, memoryService, bufferSize)
  }

  def fromHexString(hexString: String, locationCapable: LocationCapable): Array[Byte] = {
    val len: Int = hexString.length()
    // An odd length such as "ABC" fails before any decoding, so the pair loop can always read
    // charAt(i + 1).
    if (len % 2 != 0) {
      throw new InvalidHexStringContentException(locationCapable.location(), "hexBinary needs to be even-length: " + hexString)
    }
    val out = new Array[Byte](len / 2)

    var i: Int = 0
    while (i < len) {
      val h = hexToBin(hexString.charAt(i))
      val l = hexToBin(hexString.charAt(i + 1))
      if (h == -1 || l == -1) {
        throw new InvalidHexStringContentException(locationCapable.location(), "contains illegal character for hexBinary: " + hexString)
      }
      // Example: "7F" gives h=7 and l=15, so 7*16+15=127; "FF" gives 255, which toByte wraps to
      // -1.
      out(i / 2) = (h * 16 + l).toByte
      i += 2
    }
    out
  }

  private def hexToBin(ch: Char): Int = {
    if ('0' <= ch && ch <= '9') return ch - '0'
    if ('A' <= ch && ch <= 'F') return ch - 'A' + 10
    if ('a' <= ch && ch <= 'f') return ch - 'a' + 10
    -1
  }

  private val hexCode: Array[Char] = "0123456789ABCDEF".toCharArray

  def toHexString(binaryContent: Array[Byte]): String = {
    val r: StringBuilder = new StringBuilder(binaryContent.length * 2)
    for (b <- binaryContent) {
      // Masking with 0xF undoes sign extension: byte -1 shifted right stays -1, and & 0xF yields
      // 15, so -1 becomes "FF".
      r.append(hexCode((b >> 4) & 0xF))
      r.append(hexCode(b & 0xF))
    }
    r.toString()
  }


}

/*
 * Decodes characters from a SeekableStream and reports positions as byte offsets, so callers can
 * seek back and slice raw bytes. Decoding goes through a StreamDecoder that caches bytes read
 * ahead, so position subtracts that cache and seek clears it. For UTF charsets a leading byte
 * order mark is skipped. The companion picks a UTF-8 specific reader and uses this class for all
 * other charsets.
 */
package org.mule.weave.v2.module.reader

import java.io.OutputStream
import java.nio.charset.Charset

import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.SeekableStream

/**
  * In this class we assume that location starts in zero no mather where the evaluation starts.
  */
class SeekableStreamSourceReader(val seekableStream: SeekableStream, usedCharset: Charset, memoryService: MemoryService) extends SourceReader {

  lazy val streamDecoder = StreamDecoder.forInputStreamReader(seekableStream, usedCharset)

  /**
   * Matches on the lowercased name, so UTF-8, UTF-16 and UTF-32 all count.
   */
  private val isUtfFamily = usedCharset.name().toLowerCase().startsWith("utf")
  /**
   * Holds the last decoded value, which is -1 before any read and at end of input.
   * previousPosition uses it to step back.
   */
  private var _read: Int = -1

  override def charset: Option[Charset] = Some(usedCharset)

  private val defaultByteArray: Array[Byte] = memoryService.byteArrayBuffer("SeekableStreamSourceReader")

  /**
   * Copies in chunks no larger than the shared buffer. For example, a length of 10000 with a
   * 4096-byte buffer copies 4096, 4096 and then 1808.
   */
  override def copyBytesTo(startPosition: Long, length: Int, target: OutputStream): Unit = {
    var totalRead = 0;
    seekableStream.seek(startPosition)
    while (totalRead < length) {
      val minLength = Math.min(defaultByteArray.length, length - totalRead)
      val amountRead = seekableStream.read(defaultByteArray, 0, minLength)
      totalRead += amountRead
      target.write(defaultByteArray, 0, amountRead)
    }
  }

  def sameBytes(bom: Array[Byte], inputBom: Array[Byte]): Boolean = {
    if (inputBom.length == bom.length) {
      for (i <- bom.indices) {
        if (bom(i) != inputBom(i)) {
          return false
        }
      }
      return true
    } else {
      false
    }
  }

  /**
   * Reads as many bytes as the charset's BOM and rewinds to zero if they differ, so those bytes
   * are decoded as content.
   */
  def handleBOM() = {
    val mayBeBom = CharsetHelper.getBom(usedCharset)
    if (mayBeBom.isDefined) {
      val bom = mayBeBom.get
      val inputBom = new Array[Byte](bom.length)
      seekableStream.read(inputBom)
      if (!sameBytes(bom, inputBom)) {
        seekableStream.seek(0)
      }
    }
  }

  override def read(): Int = {
    // Runs whenever the stream sits at offset zero, so seeking back to zero repeats the BOM check.
    if (isUtfFamily && seekableStream.position() == 0) {
      //With UTF encodings we need to take into account the BOM
      handleBOM()
    }
    _read = streamDecoder.decode()
    if (_read == ReaderInput.EOF) {
      ReaderInput.EOF
    } else {
      _read
    }
  }

  /**
   * The decoder may have pulled bytes ahead, and subtracting the unconsumed ones gives the offset
   * of the next character.
   */
  override def position(): Long = seekableStream.position() - streamDecoder.remainingBytesInCache()

  override def previousPosition(): Long = {
    position() - streamDecoder.bytesLength(_read.toChar)
  }

  override def seek(position: Long): Unit = {
    // Clearing the decoder first stops characters cached before the seek from being returned after
    // it.
    streamDecoder.clear()
    seekableStream.seek(position)
  }

  override def inMemoryReader(): Boolean = seekableStream.inMemoryStream()

  override def lookAheadAscii(): Int = {
    val startPosition = position()
    try {
      readAscii()
    } finally {
      seek(startPosition)
    }
  }

  /**
   * Reads the raw bytes straight from the stream and decodes them in one go, then restores the
   * earlier position.
   */
  override def readEncodedString(from: Long, length: Long): String = {
    val oldPosition = position()
    try {
      seek(from);
      val result: Array[Byte] = Array.ofDim(length.toInt)
      seekableStream.read(result)
      new String(result, usedCharset)
    } finally {
      seek(oldPosition)
    }
  }

  override def readAsciiString(from: Long, length: Long): String =
    readEncodedString(from, length)

  override def close(): Unit = seekableStream.close()

  override def isByteBased: Boolean = true
}

object SeekableStreamSourceReader {

  def apply(randomAccess: SeekableStream, charset: Charset, memoryService: MemoryService): SourceReader = {
    if (charset.name().equalsIgnoreCase("UTF-8")) {
      new UTF8StreamSourceReader(randomAccess, charset)
    } else {
      new SeekableStreamSourceReader(randomAccess, charset, memoryService)
    }
  }

}

/*
 * Decodes UTF-8 text from a seekable byte stream one char at a time, keeping positions as byte
 * offsets so callers can seek back and re-read ranges. read classifies each lead byte, decodes
 * multi-byte sequences through a CharsetDecoder into a two-char buffer, and returns the low half
 * of a surrogate pair on the next call. seek clears that pending half. A BOM matching the charset
 * is skipped whenever reading or asking for the position at offset 0. Range methods decode whole
 * byte spans into strings, or into a buffered sequence when too large, and reuse shared scratch
 * arrays and the one stream position.
 */
package org.mule.weave.v2.module.reader

import java.io.OutputStream
import java.nio.charset.Charset
import java.nio.charset.CharsetDecoder
import java.nio.charset.StandardCharsets

import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.structure.ReaderBasedBufferedCharSequence

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.CharBuffer

class UTF8StreamSourceReader(seekableStream: SeekableStream,
                             usedCharset: Charset) extends SourceReader {

  override def charset: Option[Charset] = Some(usedCharset)

  /**
   * Copies length bytes from a byte offset in chunks of at most 8192 through the shared scratch
   * array. Each pass writes only as many bytes as the stream returned, so short reads just cause
   * more passes.
   */
  override def copyBytesTo(startPosition: Long, length: Int, target: OutputStream): Unit = {
    var totalRead: Int = 0
    seekableStream.seek(startPosition)
    while (totalRead < length) {
      val minLength = Math.min(this.defaultByteArray.length, length - totalRead)
      val amountRead = seekableStream.read(this.defaultByteArray, 0, minLength)
      totalRead += amountRead
      target.write(this.defaultByteArray, 0, amountRead)
    }
  }

  /**
   * Returns the next raw byte as 0 to 255 without UTF-8 decoding, skipping a BOM first at offset
   * 0. It records a width of one byte, or zero at end of input, for previousPosition.
   */
  override def readAscii(): Int = {
    if (seekableStream.position() == 0) {
      this.handleBOM()
    }
    val read = seekableStream.read()
    if (read != -1) {
      _readBytes = 1
      read & 0xFF
    } else {
      _readBytes = 0
      ReaderInput.EOF
    }
  }

  /**
   * Reads as many bytes as the charset's BOM has and compares the first three. On a match the
   * stream stays past the BOM; otherwise it rewinds to 0 so those bytes are read as content.
   */
  def handleBOM(): Unit = {
    val mayBeBom = CharsetHelper.getBom(usedCharset)
    val bom = mayBeBom.get
    val inputBom = new Array[Byte](bom.length)
    seekableStream.read(inputBom)
    //We only skip the BOM if matches for the guessed charset, if not we need to come back to the 0 position
    if (!(inputBom(0) == bom(0) && inputBom(1) == bom(1) && inputBom(2) == bom(2))) {
      seekableStream.seek(0)
    }
  }

  /**
   * Holds the one or two chars decoded from a single multi-byte sequence; after a four-byte
   * sequence yields a surrogate pair, the low surrogate waits here for the next read.
   */
  private val charBuffer: CharBuffer = CharBuffer.allocate(2)

  lazy val decoder: CharsetDecoder = usedCharset.newDecoder
  private val defaultCharBuffer: CharBuffer = CharBuffer.allocate(8192)
  /**
   * Scratch bytes shared by copyBytesTo, readEncodedString and readAsciiString.
   */
  private val defaultByteArray = new Array[Byte](8192)
  /**
   * Room for 4096 chars at the UTF-8 maximum of four bytes each.
   */
  private val defaultCharsByteArray = new Array[Byte](4 * 4096)
  /**
   * Byte width of the last char returned by read or readAscii.
   */
  var _readBytes: Int = 0

  /**
   * At offset 0 a matching BOM is consumed first, so a stream opening with a three-byte BOM
   * reports 3 rather than 0.
   */
  override def position(): Long = {
    val position = seekableStream.position()
    //We really read something that could be the BOM
    if (position == 0) {
      handleBOM()
      seekableStream.position()
    } else {
      position
    }
  }

  /**
   * Byte offset where the last returned char began, e.g. position 13 after a three-byte char gives
   * 10. After the low surrogate of a pair is returned, _readBytes still holds the pair's four
   * bytes.
   */
  override def previousPosition(): Long = position() - _readBytes

  /**
   * Peeks one byte, then seeks back to the saved position even if readAscii throws; that seek also
   * drops a pending surrogate half.
   */
  override def lookAheadAscii(): Int = {
    //TODO -- make it without seek
    val startPosition = this.position()
    try {
      this.readAscii()
    } finally {
      this.seek(startPosition)
    }
  }

  override def seek(position: Long): Unit = {
    // A pending second half of a surrogate pair belongs to the old position.
    charBuffer.clear()
    seekableStream.seek(position)
  }

  override def inMemoryReader(): Boolean = seekableStream.inMemoryStream

  /**
   * Returns the next UTF-16 char, or EOF. A pending low surrogate comes first; otherwise the lead
   * byte picks ASCII, replacement char or multi-byte decoding.
   */
  override def read(): Int = {
    if (seekableStream.position() == 0) handleBOM()
    def decode(_read: Byte, remainingBytes: Int) = {
      //NON ASCII Character
      charBuffer.clear()
      val bytes: Array[Byte] = new Array[Byte](remainingBytes + 1)
      bytes(0) = _read
      val amountThatWasRead: Int = seekableStream.read(bytes, 1, remainingBytes)
      // endOfInput is true, so an incomplete sequence is reported as an error instead of waiting
      // for more bytes.
      val result = decoder.decode(ByteBuffer.wrap(bytes), charBuffer, true)
      if (!result.isError) {
        try {
          //0-1
          charBuffer.flip()
          //0-1
          charBuffer.get().toInt
        } catch {
          // Seeking back by the continuation bytes leaves the stream just after the lead byte, so
          // the lead byte is dropped and the following bytes are read again one at a time; a lone
          // continuation byte then comes out as 0xFFFD.
          case e: BufferUnderflowException =>
            seek(position() - amountThatWasRead)
            read()
        }
      } else {
        seek(position() - amountThatWasRead)
        read()
      }
    }

    // CharBuffer.length() is the remaining count, so this holds only after a surrogate pair whose
    // high half was taken: position 1, limit 2. After a single char, position is 1 and remaining
    // 0. After clear, position is 0 and remaining 2.
    if (charBuffer.position() == charBuffer.length()) {
      charBuffer.get()
    } else {
      val firstByte = seekableStream.read()
      if (firstByte != -1) {
        val _read = firstByte.toByte
        //UTF-8 CODE All bytes starts with 0 means that it is ASCII CODE
        calculateRemainingBytesToReadForChar(_read) match {
          //ERROR CHAR
          case -1 =>
            _readBytes = 1
            0xFFFD
          //ASCII Character
          case 0 =>
            _readBytes = 1
            _read & 0xFF
          case remainingBytes =>
            _readBytes = remainingBytes + 1
            decode(_read, remainingBytes)
        }
      } else {
        _readBytes = 0
        ReaderInput.EOF
      }
    }
  }

  /**
   * Gives the continuation bytes that follow a lead byte: 0 for ASCII, 1 for 110xxxxx, 2 for
   * 1110xxxx, 3 for 11110xxx. For example 0xE2 masked with 0xF0 is 0xE0, giving 2. A continuation
   * byte 10xxxxxx matches none of these and gives -1.
   */
  private def calculateRemainingBytesToReadForChar(byte: Byte): Int = {
    if (byte >= 0) {
      0
    } else {
      if ((byte & 0xE0) == 0xC0) {
        1
      } else if ((byte & 0xF0) == 0xE0) {
        2
      } else if ((byte & 0xF8) == 0xF0) {
        3
      } else {
        //"The default value is CodingErrorAction.REPLACE that replaces malformed-input and unmappable-character errors with the charset's default replacement string."
        -1
      }
    }
  }

  /**
   * Decodes length bytes starting at byte offset from. The shared arrays are used when large
   * enough, otherwise fresh ones of the needed size.
   */
  def readEncodedString(from: Long, length: Long): String = {
    val bytes = if (defaultByteArray.length > length) defaultByteArray else new Array[Byte](length.toInt)
    seek(from)
    val amount = seekableStream.read(bytes, 0, length.toInt)
    if (amount == -1) {
      throw new IllegalArgumentException(s"The end of the stream has been reached while reading encoded string from: ${from}, length: ${length}.")
    }
    // UTF-8 never yields more chars than bytes, since a four-byte sequence gives a two-char pair,
    // so length chars is enough room.
    val charBuffer = if (defaultCharBuffer.capacity() < length) CharBuffer.allocate(length.toInt) else defaultCharBuffer
    charBuffer.clear()
    decoder.decode(ByteBuffer.wrap(bytes, 0, amount), charBuffer, true)
    val decodedLength = charBuffer.position()
    new String(charBuffer.array(), 0, decodedLength)
  }

  /**
   * Above maxMemoryAllocation bytes, a buffered sequence reads the range through this reader on
   * demand instead of decoding it all at once.
   */
  override def readEncodedCharSequence(offset: Long, length: Long, bufferedCharSequenceEnabled: Boolean, maxMemoryAllocation: Int): CharSequence = {
    if (bufferedCharSequenceEnabled) {
      if (length <= maxMemoryAllocation) {
        this.readEncodedString(offset, length)
      } else {
        ReaderBasedBufferedCharSequence(UTF8BufferedCharSequenceReader(this, offset, length))
      }
    } else {
      this.readEncodedString(offset, length)
    }

  }

  def readEncodedCharsUntilSize(offset: Long, length: Long, charsToRead: Int): String = {
    // At most four bytes per char, so charsToRead * 4 bytes always fits.
    val buffer = if (defaultCharsByteArray.length > length) defaultCharsByteArray else new Array[Byte](charsToRead * 4)
    val (bytesLength, bytesRead) = readBytesUntilNChars(offset, length, charsToRead, buffer)

    val charBuffer = if (defaultCharBuffer.capacity() < charsToRead) CharBuffer.allocate(charsToRead) else defaultCharBuffer
    charBuffer.clear()
    if (decoder.decode(ByteBuffer.wrap(bytesRead, 0, bytesLength), charBuffer, true).isError) {
      throw errorCharReached(offset, length)
    }
    val decodedLength = charBuffer.position()
    new String(charBuffer.array(), 0, decodedLength)
  }

  /**
   * Reads just enough bytes from the range for charsToRead whole chars. It returns the byte count
   * and the buffer holding them.
   */
  private def readBytesUntilNChars(offset: Long, length: Long, charsToRead: Int, buffer: Array[Byte]): (Int, Array[Byte]) = {
    this.seek(offset)
    // Every char takes at least one byte, so a range no longer than charsToRead cannot hold more
    // chars than asked for and is read whole.
    if (length <= charsToRead) {
      val lengthToRead = length.toInt
      val amount = seekableStream.read(buffer, 0, lengthToRead)
      if (amount == -1) {
        throw new IllegalArgumentException(s"The end of the stream has been reached while reading encoded chars offset: ${offset}, length: ${length}.")
      }
      (lengthToRead, buffer)
    } else {
      var remaining = length
      var charsRead = 0
      // The first read takes one byte per wanted char. Later, bytesToRead is the continuation
      // bytes counted in the last chunk. That equals the bytes still owed to a char cut at the
      // chunk end, plus one byte per char still missing.
      var bytesToRead = charsToRead
      var bufferOffset = 0
      var bufferIndex = 0

      // With charsToRead 3 and bytes 61 C3 A9 62, the first pass reads 3 bytes and counts 2 chars
      // with 1 continuation byte. The second pass reads 1 byte and counts the third char. It stops
      // with bytesToRead 0 and returns 4 bytes.
      while (charsRead != charsToRead && remaining != 0) {
        val bytes = Math.min(remaining, bytesToRead).toInt
        val amount = seekableStream.read(buffer, bufferOffset, bytes)
        if (amount == -1) {
          throw new IllegalArgumentException(s"The end of the stream has been reached while reading encoded chars offset: ${offset}, length: ${length}.")
        }
        val bufferLength: Int = bufferOffset + bytes
        val result = countCharsRead(offset, length, buffer, bufferIndex, bufferLength)
        charsRead += result.charsCount
        // bufferIndex can pass bufferLength when the last lead byte's continuation bytes are not
        // read yet; the next count starts after them.
        bufferIndex = result.bufferIndex
        bufferOffset = bufferLength
        bytesToRead = result.remainingBytes
        remaining = remaining - bytes
      }
      // The last counted char may still lack continuation bytes past the buffer end, so they are
      // read here.
      // A range that ends first ends the chunk there.
      val bytes = Math.min(remaining, bytesToRead).toInt
      if (bytes != 0) {
        val amount = seekableStream.read(buffer, bufferOffset, bytes)
        if (amount == -1) {
          throw new IllegalArgumentException(s"The end of the stream has been reached while reading encoded chars offset: ${offset}, length: ${length}.")
        }
      }
      (bufferOffset + bytes, buffer)
    }
  }

  /**
   * Walks lead bytes from bufferIndex, jumping over each char's continuation bytes. It returns the
   * index past the last counted char, the continuation bytes counted, and the char count. A byte
   * that is not ASCII or a lead byte throws.
   */
  private def countCharsRead(offset: Long, length: Long, buffer: Array[Byte], bufferIndex: Int, bufferLength: Int) = {
    var charsCount = 0
    var remainingBytes = 0
    var index = bufferIndex
    while (index < bufferLength) {
      val b = buffer(index)
      val remaining = calculateRemainingBytesToReadForChar(b)
      if (remaining != -1) {
        remainingBytes += remaining
      } else {
        throw errorCharReached(offset, length)
      }
      index = index + (remaining + 1)
      charsCount += 1
    }
    BufferResult(index, remainingBytes, charsCount)
  }

  private def errorCharReached(offset: Long, length: Long) =
    new IllegalArgumentException(s"An error char has been reached while reading encoded chars offset: ${offset}, length: ${length}")

  /**
   * Every byte becomes one char; Java's String decoding replaces bytes above 0x7F with the
   * replacement char.
   */
  override def readAsciiString(from: Long, length: Long): String = {
    val bytes = if (defaultByteArray.length > length) defaultByteArray else new Array[Byte](length.toInt)
    seek(from)
    val amount = seekableStream.read(bytes, 0, length.toInt)
    if (amount == -1) {
      throw new IllegalArgumentException(s"The end of the stream has been reached while reading ascii string from: ${from}, length: ${length}.")
    }
    new String(bytes, 0, amount, StandardCharsets.US_ASCII)
  }

  override def close(): Unit = seekableStream.close()

  /**
   * Positions, seeks and lengths in this reader are byte offsets in the stream, not char indexes.
   */
  override def isByteBased: Boolean = true

}

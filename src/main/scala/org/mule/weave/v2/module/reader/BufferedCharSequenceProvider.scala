/*
 * Holds a buffered char sequence as a source. The stream view encodes the sequence in the
 * provider's charset chunk by chunk, so a large sequence is never turned into one String.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.BufferedCharSequence
import org.mule.weave.v2.parser.module.MimeType

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

class BufferedCharSequenceProvider(cs: BufferedCharSequence, val charset: Charset, override val mimeType: Option[MimeType] = None) extends SourceProvider {

  /**
   * Each call builds a new reader over a fresh iterator, which is what lets this source be
   * consumed more than once.
   */
  override def asInputStream(implicit ctx: EvaluationContext): InputStream = new CharsInputStream(new ChunksReader(cs.iterator()), charset)

  override def consumedMultipleTimes: Boolean = true

  override def underling: BufferedCharSequence = cs

  /**
    * Reads the chars of the chunks one after the other.
    */
  private class ChunksReader(chunks: Iterator[String]) extends java.io.Reader {
    private var current: String = ""
    private var index: Int = 0

    override def read(cbuf: Array[Char], off: Int, len: Int): Int = {
      // Loops past empty chunks, so an empty string in the sequence does not end the stream early.
      // It returns -1 only once every chunk is used up.
      while (index >= current.length && chunks.hasNext) {
        current = chunks.next()
        index = 0
      }
      if (index >= current.length) {
        -1
      } else {
        val count = Math.min(len, current.length - index)
        current.getChars(index, index + count, cbuf, off)
        index += count
        count
      }
    }

    override def close(): Unit = {}
  }

  /**
    * Encodes the chars of a Reader into bytes as they are asked for.
    */
  private class CharsInputStream(reader: java.io.Reader, charset: Charset) extends InputStream {
    private val encoder = charset.newEncoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE)
    private val chars: CharBuffer = CharBuffer.allocate(4096)
    private val bytes: ByteBuffer = ByteBuffer.allocate(4096 * 4 + 16)
    private var endOfInput = false
    private var flushed = false

    // Both buffers start flipped, that is empty for reading, so the first read finds no bytes and
    // calls fill.
    chars.flip()
    bytes.flip()

    override def read(): Int = {
      val one = new Array[Byte](1)
      if (read(one, 0, 1) == -1) -1 else one(0) & 0xFF
    }

    override def read(b: Array[Byte], off: Int, len: Int): Int = {
      if (len == 0) {
        0
      } else {
        // A single fill may produce no bytes, e.g. when a chunk ends in half a surrogate pair that
        // the encoder holds back. So the loop runs until bytes appear or the encoder has been
        // flushed.
        while (!bytes.hasRemaining && !flushed) {
          fill()
        }
        if (!bytes.hasRemaining) {
          -1
        } else {
          val count = Math.min(len, bytes.remaining())
          bytes.get(b, off, count)
          count
        }
      }
    }

    private def fill(): Unit = {
      if (!endOfInput) {
        // compact keeps the chars the encoder left unconsumed, such as a lone high surrogate or
        // chars that did not fit, in front of the newly read ones.
        chars.compact()
        val read = reader.read(chars.array(), chars.position(), chars.remaining())
        if (read < 0) {
          endOfInput = true
        } else {
          chars.position(chars.position() + read)
        }
        chars.flip()
      }
      bytes.clear()
      // The result is not checked; chars that did not fit stay in chars and are encoded on the
      // next fill.
      encoder.encode(chars, bytes, endOfInput)
      // The encoder is flushed only after every char has been encoded with endOfInput set, as the
      // encoder requires. Setting flushed then ends the read loop.
      if (endOfInput && !chars.hasRemaining) {
        encoder.flush(bytes)
        flushed = true
      }
      bytes.flip()
    }
  }
}

/*
 * Exposes the bytes of a seekable stream as base64 text without encoding them all up front. The
 * factory builds a delegating sequence over a chunked encoder reader, so length, character access
 * and iteration pull encoded chunks on demand. When random access is requested, the encoded text
 * is written once to an auto-persisted output stream. The input side of that stream is registered
 * with the evaluation context for closing and read back through a lazily built char sequence,
 * which returns itself when random access is requested again.
 */
package org.mule.weave.v2.model.structure

import java.nio.charset.Charset

import org.mule.weave.v2.core.io.service.BufferFileClassifier
import org.mule.weave.v2.core.io.{MemoryService, SeekableStream}
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.StreamableCharSequence
import org.mule.weave.v2.module.reader.{DefaultAutoPersistedOutputStream, SeekableStreamSourceReader}
import org.mule.weave.v2.module.writer.BufferedIOWriter

/**
  * A char sequence which represents a streamable base64 encoded char sequence
  */
object Base64EncodedBufferedCharSequence {

  /**
   * Used both to write the encoded text out and to read it back in the random-access form; base64
   * output is ASCII, so UTF-8 stores one byte per character.
   */
  val CHARSET = Charset.forName("UTF-8")

  /**
   * Rounds the size down to a multiple of 3 with a floor of 3, e.g. 1024 becomes 1023 and 2
   * becomes 3. Base64 maps every 3 bytes to 4 characters, so full chunks carry no padding. The
   * reader's own factory rounds again, which leaves such a size unchanged.
   */
  def apply(seekableStream: SeekableStream, memoryService: MemoryService, bufferSize: Int): Base64EncodedBufferedCharSequence = {

    //We need to guarantee proper multiples of the buffer to read and write
    val base64BufferSize: Int = Math.max(3, (bufferSize / 3) * 3)
    new DefaultBase64EncodedBufferedCharSequence(seekableStream, memoryService, base64BufferSize)
  }

  /**
   * Swallows any Exception, so one failing close in the finally block below neither stops the next
   * close nor replaces an error already propagating.
   */
  private def closeQuietly(closable: AutoCloseable): Unit = try {
    closable.close()
  } catch {
    //Ignore
    case _: Exception =>
  }

  /**
   * Random-access form over a stream that already holds the encoded text; its bytes are read as
   * characters in charset, not base64-encoded again.
   */
  private class RandomAccessBase64EncodedBufferedCharSequence(seekableStream: SeekableStream, charset: Charset, memoryService: MemoryService, bufferedCharSequenceEnabled: Boolean, maxMemoryAllocation: Int) extends Base64EncodedBufferedCharSequence {

    /**
     * Built on first use from the whole stream, offset 0 to its size; the methods below handle a
     * String, a BufferedCharSequence or any other CharSequence coming back.
     */
    private lazy val charSequence: CharSequence = {
      val seekableStreamSourceReader = SeekableStreamSourceReader(seekableStream, charset, memoryService)
      seekableStreamSourceReader.readEncodedCharSequence(0, seekableStream.size(), bufferedCharSequenceEnabled, maxMemoryAllocation)
    }

    /**
     * For a plain sequence, a negative len gives 1, an equal length gives 0 and a longer length
     * gives 1. A shorter length gives the negative difference, e.g. length 5 against 8 gives -3.
     */
    override def lengthCompare(len: Int): Int = {
      charSequence match {
        case bufferedSequence: BufferedCharSequence => bufferedSequence.lengthCompare(len)
        case _ =>
          if (len < 0) {
            1
          } else if (length() == len) {
            0
          } else if (length() > len) {
            1
          } else {
            length() - len
          }
      }
    }

    override def iterator(): Iterator[String] = {
      charSequence match {
        case s: String => Iterator.single(s)
        case bufferedSequence: BufferedCharSequence => bufferedSequence.iterator()
        case _ => Iterator.single(charSequence.toString)
      }
    }

    override def trim: BufferedCharSequence = {
      charSequence match {
        case s: String => InMemoryBufferedCharSequence(s.trim)
        case bufferedSequence: BufferedCharSequence => bufferedSequence.trim
        case _ =>
          val s = charSequence.toString
          InMemoryBufferedCharSequence(s.trim)
      }
    }

    override def length(): Int = charSequence.length()

    override def charAt(index: Int): Char = charSequence.charAt(index)

    override def subSequence(start: Int, end: Int): CharSequence = charSequence.subSequence(start, end)

    /**
     * Anything other than a BufferedCharSequence counts as held in memory.
     */
    override def inMemory: Boolean = {
      charSequence match {
        case bufferedSequence: BufferedCharSequence => bufferedSequence.inMemory
        case _ => true
      }
    }

    override def toString(): String = charSequence.toString

    /**
     * Already random access, so no second copy is written.
     */
    override def toRandomAccessCharSequence(implicit ctx: EvaluationContext): CharSequence = this

  }

  /**
   * Streaming form: every call delegates to a reader-backed sequence that pulls base64 chunks from
   * the source as needed.
   */
  private class DefaultBase64EncodedBufferedCharSequence(seekableStream: SeekableStream, memoryService: MemoryService, bufferSize: Int) extends Base64EncodedBufferedCharSequence {

    private val base64Reader = Base64EncoderBufferedCharSequenceReader(seekableStream,
                                                                       memoryService,
                                                                       bufferSize)
    private val bufferedCharSequence = ReaderBasedBufferedCharSequence(base64Reader)

    /**
     * Answered from the reader's eagerly read first chunk, so no pass over the whole stream is
     * needed.
     */
    override def isEmptyCharSequence: Boolean = base64Reader.isEmpty

    override def lengthCompare(len: Int): Int = bufferedCharSequence.lengthCompare(len)

    override def iterator(): Iterator[String] = bufferedCharSequence.iterator()

    override def trim: BufferedCharSequence = bufferedCharSequence.trim

    override def length(): Int = bufferedCharSequence.length()

    override def charAt(index: Int): Char = bufferedCharSequence.charAt(index)

    override def subSequence(start: Int, end: Int): CharSequence = bufferedCharSequence.subSequence(start, end)

    override def inMemory: Boolean = bufferedCharSequence.inMemory

    override def toString(): String = bufferedCharSequence.toString

    /**
     * Copies every encoded chunk into an auto-persisted output stream tagged with the base64
     * classifier. It then wraps the stream's input side in the random-access form, using the
     * context's buffered-sequence flag and memory cap. Each call writes a new copy.
     */
    override def toRandomAccessCharSequence(implicit ctx: EvaluationContext): CharSequence = {
      val outputStream = new DefaultAutoPersistedOutputStream(ctx.serviceManager.fileSystemService,
        ctx.serviceManager.memoryService,
        ctx.serviceManager.settingsService,
        BufferFileClassifier.BASE_64_ENCODED_CHAR_SEQUENCE)
      val writer = BufferedIOWriter(outputStream, CHARSET, bufferSize)
      try {
        for (next <- iterator()) {
          writer.write(next)
        }
        // Flushed before taking the input side so characters still held in the writer's buffer
        // reach the stream.
        writer.flush()
        val ss = outputStream.toInputStream
        // The returned sequence reads this stream lazily after the method returns, so the context,
        // not the finally block, closes it.
        ctx.registerCloseable(ss)
        new RandomAccessBase64EncodedBufferedCharSequence(ss, CHARSET, memoryService, ctx.serviceManager.settingsService.bufferedCharSequence.enabled, ctx.serviceManager.settingsService.memory.maxMemoryAllocation)
      } finally {
        //We close the output stream no matter what
        closeQuietly(outputStream)
        closeQuietly(writer)
      }
    }

  }

}

trait Base64EncodedBufferedCharSequence extends BufferedCharSequence with StreamableCharSequence

/*
 * Defines the character cursor that parsers use over their input: reading, positions, seeking,
 * look-ahead and extraction of ranges. A factory picks the implementation from the source
 * provider. Readers not held in memory report that they need closing, which lets a
 * MaybeClosable-aware registry skip in-memory ones.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.core.io.SeekableStream

import java.io.OutputStream
import java.nio.charset.Charset

trait SourceReader extends MaybeClosable {

  def charset: Option[Charset] = None

  /**
    * Is this reader a byte based source reader.
    */
  def isByteBased: Boolean

  def read(): Int

  /**
    * Copies the bytes of the given range into the target. Only supported by byte based readers.
    */
  def copyBytesTo(startPosition: Long, length: Int, target: OutputStream): Unit = {
    throw new UnsupportedOperationException("Copy bytes is only supported in byteBased stream")
  }

  def readEncodedString(startPosition: Long, length: Long): String

  /**
   * Defaults to materialising the range as a String through readEncodedString.
   */
  def readEncodedCharSequence(offset: Long, length: Long, bufferedCharSequenceEnabled: Boolean, maxMemoryAllocation: Int): CharSequence = readEncodedString(offset, length)

  def readAsciiString(startPosition: Long, length: Long): String

  def readAscii(): Int = read()

  def lookAheadAscii(): Int

  def position(): Long

  def previousPosition(): Long

  def seek(position: Long): Unit

  def supportsSeek: Boolean = true

  /**
    * Whether the content of this reader is held in memory
    */
  def inMemoryReader(): Boolean

  /**
   * With ResourceManager.registerCloseable, this means an in-memory reader is never tracked.
   */
  override def requireClose(): Boolean = !inMemoryReader()

}

object SourceReader {

  /**
    * Creates a source reader and if needed registers it to be closed when the current evaluation context is over
    */
  def apply(sourceProvider: SourceProvider, mayBeEncoding: Option[Charset] = None)(implicit ctx: EvaluationContext): SourceReader = {
    // String providers get a StringSourceReader. File, stream and any other providers are read
    // through a SeekableStream, using mayBeEncoding when given and otherwise the provider's own
    // charset.
    val reader = sourceProvider match {
      case strSrcProd: StringSourceProvider => new StringSourceReader(strSrcProd.underling)
      case fSrcProd: FileSourceProvider => SeekableStreamSourceReader(SeekableStream(fSrcProd.underling, ctx), mayBeEncoding.getOrElse(fSrcProd.charset), ctx.serviceManager.memoryService)
      case isSrcProd: InputStreamSourceProvider => SeekableStreamSourceReader(SeekableStream(isSrcProd.underling, ctx), mayBeEncoding.getOrElse(isSrcProd.charset), ctx.serviceManager.memoryService)
      case other => SeekableStreamSourceReader(SeekableStream(other.asInputStream(ctx), ctx), mayBeEncoding.getOrElse(other.charset), ctx.serviceManager.memoryService)
    }
    // The result of registering is what this method returns.
    ctx.registerCloseable(reader)
  }

}

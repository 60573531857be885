/*
 * Puts input of several forms behind one interface that exposes the raw underling, a charset, an
 * optional media type and an InputStream view. The input can be a string, buffered char sequence,
 * byte array, stream, file or any other object. The companion's factories choose the concrete
 * provider by the argument's static or runtime type.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.structure.BufferedCharSequence
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType
import org.mule.weave.v2.core.util.CharsetUtil

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.nio.charset.Charset

trait SourceProvider {

  def asInputStream(implicit ctx: EvaluationContext): InputStream

  def consumedMultipleTimes: Boolean

  def underling: AnyRef

  def charset: Charset

  def mimeType: Option[MimeType]

}

object SourceProvider {

  def apply(file: File, charset: Charset): SourceProvider = new FileSourceProvider(file, charset)

  def apply(file: File, charset: Charset, mediaType: MimeType): SourceProvider = new FileSourceProvider(file, charset, Some(mediaType))

  def apply(str: String): SourceProvider = new StringSourceProvider(str)

  def apply(is: InputStream, charset: Charset): SourceProvider = new InputStreamSourceProvider(is, charset)

  def apply(is: InputStream, charset: Charset, mediaType: MimeType): SourceProvider = new InputStreamSourceProvider(is, charset, Some(mediaType))

  def apply(source: AnyRef, charset: Charset): SourceProvider = apply(source, charset, None)

  /**
   * Matched in order by runtime type. Byte arrays are wrapped in a ByteArrayInputStream, and
   * anything unlisted goes to JavaObjectSourceProvider, which is given no charset.
   */
  def apply(source: AnyRef, charset: Charset, mediaType: Option[MimeType]): SourceProvider = {
    source match {
      case str: String => new StringSourceProvider(str, charset, mediaType)
      case charSeq: BufferedCharSequence => new BufferedCharSequenceProvider(charSeq, charset, mediaType)
      case bts: Array[Byte] => new InputStreamSourceProvider(new ByteArrayInputStream(bts), charset, mediaType)
      case is: InputStream => new InputStreamSourceProvider(is, charset, mediaType)
      case file: File => new FileSourceProvider(file, charset, mediaType)
      case any => new JavaObjectSourceProvider(any, mediaType)
    }
  }

  /**
   * An existing SourceProvider is returned unchanged. Any other value is dispatched with
   * CharsetUtil's default charset and no media type.
   */
  def apply(source: AnyRef): SourceProvider = {
    source match {
      case p: SourceProvider => p
      case value => apply(value, CharsetUtil.defaultCharset)
    }
  }
}

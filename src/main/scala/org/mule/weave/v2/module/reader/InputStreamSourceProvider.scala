/*
 * Wraps an already opened InputStream as a source with a fixed charset and an optional mime type.
 * The stream counts as readable more than once only when it is a SeekableStream.
 */
package org.mule.weave.v2.module.reader

import java.io.InputStream
import java.nio.charset.Charset

import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType

class InputStreamSourceProvider(is: InputStream, val charset: Charset, override val mimeType: Option[MimeType] = None) extends SourceProvider {

  override def asInputStream(implicit ctx: EvaluationContext): InputStream = {
    // Each call registers the same stream with the evaluation context as a closeable before
    // handing it out.
    ctx.registerCloseable(is)
    is
  }

  override def underling: InputStream = is

  override def consumedMultipleTimes: Boolean = {
    is.isInstanceOf[SeekableStream]
  }
}

/*
 * Holds a file as a source. Every stream view reads the file in place and is closed with the
 * evaluation context; the file itself is never deleted.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType

import java.io.File
import java.io.InputStream
import java.nio.charset.Charset

class FileSourceProvider(file: File, val charset: Charset, override val mimeType: Option[MimeType] = None) extends SourceProvider {

  override def asInputStream(implicit ctx: EvaluationContext): InputStream = ctx.registerCloseable(SeekableStream(file, ctx))

  override def consumedMultipleTimes: Boolean = true

  override def underling: File = file
}

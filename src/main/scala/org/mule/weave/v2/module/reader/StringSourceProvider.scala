/*
 * Holds a String as a source. The stream view gives its bytes in the provider's charset, and the
 * String itself can be read any number of times.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.util.CharsetUtil
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.charset.Charset

class StringSourceProvider(str: String, val charset: Charset = CharsetUtil.defaultCharset, override val mimeType: Option[MimeType] = None) extends SourceProvider {

  override def asInputStream(implicit ctx: EvaluationContext): InputStream = new ByteArrayInputStream(str.getBytes(charset))

  override def consumedMultipleTimes: Boolean = true

  override def underling: String = str
}

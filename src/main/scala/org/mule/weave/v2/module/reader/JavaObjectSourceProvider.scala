/*
 * Holds an in-memory Java object as a source that cannot be read as bytes. Asking for a stream or
 * a charset always throws, while the object itself stays reachable through underling and may be
 * consumed repeatedly.
 */
package org.mule.weave.v2.module.reader
import java.io.InputStream
import java.nio.charset.Charset

import org.mule.weave.v2.core.exception.InvalidDataSourceForMimeType
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType

class JavaObjectSourceProvider(anyRef: AnyRef, override val mimeType: Option[MimeType] = None) extends SourceProvider {


  override def asInputStream(implicit ctx: EvaluationContext): InputStream = {
    // The error carries the mime type without parameters, or application/java when none was given,
    // together with the object.
    throw new InvalidDataSourceForMimeType(mimeType.map(_.toStringWithoutParameters).getOrElse("application/java"), anyRef)
  }

  override def underling: AnyRef = anyRef

  override def charset: Charset = throw new RuntimeException("Java Object Source does not support CharSet")

  override def consumedMultipleTimes: Boolean = true
}

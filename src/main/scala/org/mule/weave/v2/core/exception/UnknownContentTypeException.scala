/*
 * Runtime error for an unrecognised MIME type, listing the supported ones in its message.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.DataFormatManager
import org.mule.weave.v2.parser.location.Location

class UnknownContentTypeException(val location: Location, mimeType: String)(implicit ctx: EvaluationContext) extends RuntimeException with ExecutionException {
  override def message: String = {
    // Rebuilt on each message call from the modules' default MIME types, kept in module order,
    // backticked and comma-joined.
    val supportedContentTypes = DataFormatManager.modules.map(_.defaultMimeType).map(m => s"`$m`").mkString(", ")
    s"Unknown content type `$mimeType`. Supported content types are: $supportedContentTypes"
  }
}

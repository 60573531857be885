package org.mule.weave.v2.module

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.module.MimeType

/**
 * Finds the data formats of the context's data-format service, by content type or by extension.
 */
object DataFormatManager {

  def modules(implicit ctx: EvaluationContext): Seq[DataFormat[_, _]] = {
    ctx.serviceManager.dataFormatService.loadModules()
  }

  /**
   * Parses the content type first, so parameters such as `charset` play no part.
   */
  def byContentType(contentType: String)(implicit ctx: EvaluationContext): Option[DataFormat[_, _]] = {
    byContentType(MimeType.fromSimpleString(contentType))
  }

  /**
   * The first format accepting the type, matched without parameters or case.
   */
  def byContentType(mimeType: MimeType)(implicit ctx: EvaluationContext): Option[DataFormat[_, _]] = {
    modules.find(_.acceptedMimeTypes.exists(_.includes(mimeType)))
  }

  /**
   * The first format with the extension, given with its dot, e.g. `.json`, in any case.
   */
  def byExtension(extension: String)(implicit ctx: EvaluationContext): Option[DataFormat[_, _]] = {
    val ext = extension.toLowerCase
    modules.find(_.fileExtensions.contains(ext))
  }
}

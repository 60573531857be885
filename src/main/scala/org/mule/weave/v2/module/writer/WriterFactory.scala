/*
 * Finds the data format registered for a content type and returns a writer built from it.
 */
package org.mule.weave.v2.module.writer

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.DataFormatManager

object WriterFactory {

  def writer(contentType: String)(implicit ctx: EvaluationContext): Writer = {
    DataFormatManager.byContentType(contentType).get.writer(None)
  }

}

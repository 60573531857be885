/*
 * Finds the data format registered for a content type and returns a writer built from it.
 */
package org.mule.weave.v2.module.writer

import org.mule.weave.v2.module.DataFormatManager

object WriterFactory {

  def writer(contentType: String): Writer = {
    DataFormatManager.byContentType(contentType).get.writer(None)
  }

}

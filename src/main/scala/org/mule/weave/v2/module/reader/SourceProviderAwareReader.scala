/*
 * Lets a reader that knows its SourceProvider dump that provider's input to a file by opening a
 * SeekableStream over it and copying it out.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import java.io.File
import java.nio.file.Files

trait SourceProviderAwareReader extends Reader {

  def sourceProvider: SourceProvider

  /**
    * Copies the content of the input document into the file specified as a parameter
    *
    * @param dumpInputFile the file where we need to save the input document
    */
  def copyContent(dumpInputFile: File)(implicit ctx: EvaluationContext): Unit = {
    val content = SeekableStream(sourceProvider.asInputStream(ctx), ctx)
    try {
      // Files.copy without options fails if the target file already exists. The stream is closed
      // either way.
      Files.copy(content, dumpInputFile.toPath)
    } finally {
      content.close()
    }
  }

}

/*
 * Creates files for buffering data, named by a classifier, and deletes them, either through
 * FileHelper or inside a caller-given directory.
 */
package org.mule.weave.v2.io

import java.io.File
import java.util.concurrent.atomic.AtomicLong

object BufferFileClassifier {
  val OUTPUT = "output"
  val INPUT = "input"
  val INDEX = "index"
}

trait FileService {

  def newBufferFile(classifier: String): File

  def deleteFile(file: File, asyncMode: Boolean): Boolean

}

object DefaultFileService extends FileService {
  override def newBufferFile(classifier: String): File = FileHelper.createBufferFile(classifier)

  override def deleteFile(file: File, asyncMode: Boolean): Boolean = {
    if (asyncMode) {
      FileHelper.deleteAsync(file);
      // Returns true without waiting for the asynchronous deletion to report a result.
      true
    } else {
      file.delete()
    }
  }
}

class CustomTempFileService(tmpDir: File) extends FileService {

  private val counter = new AtomicLong(1)

  override def newBufferFile(classifier: String): File = {
    // The counter starts at 1, so the first input file is dw-buffer-input-1.tmp; getAndIncrement
    // keeps names unique across threads.
    val index = counter.getAndIncrement
    new File(tmpDir, s"dw-buffer-${classifier}-${index}.tmp")
  }

  /**
   * asyncMode is ignored here, so deletion always runs synchronously.
   */
  override def deleteFile(file: File, asyncMode: Boolean): Boolean = file.delete()
}

/*
 * Defines how buffer files are created, released and located, with a default that delegates file
 * creation and the working directory to FileHelper. Release deletes at once unless asynchronous
 * mode is requested and sync is not forced. BufferFileClassifier holds classifier strings and the
 * telemetry subdirectory name.
 */
package org.mule.weave.v2.core.io.service

import org.mule.weave.v2.core.io.FileHelper
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.core.io.service.BufferFileClassifier._

import java.io.File

trait WorkingDirectoryService {

  def newBufferFile(classifier: String): File

  def releaseBufferFile(file: File, asyncMode: Boolean): Boolean

  def workingDirectory(): File

  /**
   * mkdirs runs on every call and its result is ignored, so an existing directory is accepted.
   */
  def telemetryDirectory(): File = {
    val profilerDir = new File(workingDirectory(), TELEMETRY_DIRECTORY)
    profilerDir.mkdirs()
    profilerDir
  }
}

object BufferFileClassifier {

  val OUTPUT = "output"
  val INPUT = "input"
  val INDEX = "index"
  val BASE_64_ENCODED_CHAR_SEQUENCE = "base64_encoded_char_sequence"
  val TELEMETRY_DIRECTORY = "telemetry"

}

class DefaultWorkingDirectoryService(forceSync: Boolean = false) extends WorkingDirectoryService {

  override def newBufferFile(classifier: String): File = {
    FileHelper.createBufferFile(classifier)
  }

  override def releaseBufferFile(file: File, asyncMode: Boolean): Boolean = {
    // forceSync overrides the caller, so with it set deletion is synchronous and returns delete's
    // result.
    if (!asyncMode || forceSync) {
      file.delete()
    } else {
      FileHelper.deleteAsync(file)
      // True is returned whatever the later asynchronous deletion does.
      true
    }
  }

  override def workingDirectory(): File = FileHelper.tmpDir
}

object DefaultWorkingDirectoryService {

  def apply(settingsService: SettingsService): WorkingDirectoryService = {
    new DefaultWorkingDirectoryService(settingsService.workingDirectory.deleteSyncMode)
  }
}

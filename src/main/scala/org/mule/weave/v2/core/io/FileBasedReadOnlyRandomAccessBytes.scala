package org.mule.weave.v2.core.io

import org.mule.weave.v2.core.io.service.WorkingDirectoryService
import org.mule.weave.v2.model.service.api.ReadOnlyRandomAccessBytes
import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

import java.io.File

/**
  * Random access bytes stored in a file.
  */
trait FileBasedReadOnlyRandomAccessBytes extends ReadOnlyRandomAccessBytes {

  def file: File

  /**
    * Makes a later close delete the file.
    */
  def markDeleteFileOnClose(): Unit

  /**
    * Closes and deletes the file when deleteFile is true, whatever markDeleteFileOnClose said.
    */
  def closeAndDeleteFile(deleteFile: Boolean): Unit

  /**
    * Closes and, if marked, deletes the file on the calling thread.
    */
  def closeSync(): Unit
}

trait FileBasedReadWriteRandomAccessBytes extends FileBasedReadOnlyRandomAccessBytes with ReadWriteRandomAccessBytes

object FileBasedReadWriteRandomAccessBytes {
  def apply(file: File, workingDirectoryService: WorkingDirectoryService): FileBasedReadWriteRandomAccessBytes = new ReadWriteFileBasedRandomAccessBytes(file, workingDirectoryService)
}

/*
 * Backs random-access byte storage with files: DefaultFileSystemService asks a
 * WorkingDirectoryService for a new buffer file named by the configuration's prefix and wraps it.
 * ManagedFileSystemService decorates any FileSystemService by passing each result to a
 * RandomAccessBytesManager before returning it.
 */
package org.mule.weave.v2.core.io.service

import org.mule.weave.v2.core.io.FileBasedReadWriteRandomAccessBytes
import org.mule.weave.v2.core.io.RandomAccessBytesManager
import org.mule.weave.v2.model.service.api.FileSystemService
import org.mule.weave.v2.model.service.api.RandomAccessBytesConfiguration
import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

class DefaultFileSystemService(workingDirectoryService: WorkingDirectoryService) extends FileSystemService {

  override def newRandomAccessBytes(configuration: RandomAccessBytesConfiguration): ReadWriteRandomAccessBytes = {
    val bufferFile = workingDirectoryService.newBufferFile(configuration.prefix)
    // The wrapper receives the same service that created the buffer file, alongside the file
    // itself.
    FileBasedReadWriteRandomAccessBytes(bufferFile, workingDirectoryService)
  }
}

object DefaultFileSystemService{

  def apply(workingDirectoryService: WorkingDirectoryService): DefaultFileSystemService = new DefaultFileSystemService(workingDirectoryService)

}

class ManagedFileSystemService(fileSystemService: FileSystemService, randomAccessBytesManager: RandomAccessBytesManager) extends FileSystemService {

  override def newRandomAccessBytes(configuration: RandomAccessBytesConfiguration): ReadWriteRandomAccessBytes = {
    val randomAccessBytes = this.fileSystemService.newRandomAccessBytes(configuration)
    // Callers get whatever manage returns, not the raw bytes from the wrapped service.
    this.randomAccessBytesManager.manage(randomAccessBytes)
  }
}

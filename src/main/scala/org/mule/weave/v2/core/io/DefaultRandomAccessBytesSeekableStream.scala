/*
 * Reads bytes from a ReadOnlyRandomAccessBytes source through a ByteBuffer taken from the
 * MemoryService under this stream's id. Construction can mark a file-based source to delete its
 * file on close, and close then closes the source and releases the buffer.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.api.ReadOnlyRandomAccessBytes

import java.io.InputStream
import java.nio.ByteBuffer

class DefaultRandomAccessBytesSeekableStream(val randomAccessBytes: ReadOnlyRandomAccessBytes,
                                             override val id: String,
                                             memoryService: MemoryService,
                                             deleteFileOnClose: Boolean) extends InputStream with RandomAccessBytesSeekableStream {

  init()

  @volatile
  private var length: Long = -1

  private def init(): Unit = {
    if (this.deleteFileOnClose) {
      this.randomAccessBytes match {
        case fileBased: FileBasedReadOnlyRandomAccessBytes =>
          fileBased.markDeleteFileOnClose()
        case _ =>

      }
    }
  }

  /**
   * flip sets the limit to the current position, so a buffer taken at position 0 has nothing
   * remaining and the first read triggers a reload from the source.
   */
  override def initByteBuffer: ByteBuffer = {
    val byteBuffer = memoryService.take(id)
    byteBuffer.flip()
    byteBuffer
  }

  override protected def loadFromDelegate(): Int = {
    assertNotClosed()
    randomAccessBytes.read(buffer)
  }

  override def close(): Unit = {
    doClose(deleteFile = deleteFileOnClose)
  }

  override protected def doClose(deleteFile: Boolean): Unit = {
    if (isOpen) {
      super[RandomAccessBytesSeekableStream].close()
      this.randomAccessBytes match {
        case fileBased: FileBasedReadOnlyRandomAccessBytes =>
          fileBased.closeAndDeleteFile(deleteFile)
        case other => other.close()
      }
      if (buffer != null) {
        memoryService.release(buffer, id)
      }
      this.bufferLimit = 0
    }
  }

  override def size(): Long = {
    // -1 means the length is not yet fetched, and the recheck inside the lock stops racing threads
    // from calling getLength twice.
    if (this.length == -1) {
      this.synchronized {
        //DCL
        if (this.length == -1) {
          this.length = randomAccessBytes.getLength
        }
      }
    }
    length
  }
}

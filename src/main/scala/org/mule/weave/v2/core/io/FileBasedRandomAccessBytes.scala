/*
 * Exposes a file on disk, opened through RandomAccessFile, as random-access bytes, with a
 * read-only and a read-write variant. Reads go through the file's channel, either at the position
 * set by seek or at an explicit offset. A closed flag makes repeat closes do nothing. When
 * deletion is requested, the file is handed to the working directory service, and a failed release
 * is logged. A finalizer closes instances that are still open.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.core.io.service.WorkingDirectoryService
import org.mule.weave.v2.model.service.api.{ReadOnlyRandomAccessBytes, ReadWriteRandomAccessBytes}

import java.io.{File, RandomAccessFile}
import java.nio.ByteBuffer
import java.util.logging.Level

trait FileBasedRandomAccessBytes extends FileBasedReadOnlyRandomAccessBytes {

  protected def randomAccessFile: RandomAccessFile

  def file: File
  protected def workingDirectoryService:WorkingDirectoryService

  @volatile
  private var closed = false

  @volatile
  private var deleteFileOnClose = false

  /**
   * Only sets the flag that close, closeSync and finalize read; closeAndDeleteFile takes its own
   * flag instead.
   */
  def markDeleteFileOnClose(): Unit = {
    deleteFileOnClose = true
  }

  override def getName: String = file.getAbsolutePath

  override def seek(position: Long): Unit = randomAccessFile.seek(position)

  override def getLength: Long = randomAccessFile.length()

  override def read(buffer: ByteBuffer): Int = {
    randomAccessFile.getChannel().read(buffer)
  }

  /**
   * A positional FileChannel read, so it leaves the file pointer used by seek where it was.
   */
  override def read(buffer: ByteBuffer, position: Long): Int = {
    randomAccessFile.getChannel().read(buffer, position)
  }

  override def close(): Unit = {
    doClose(true, deleteFileOnClose)
  }

  def closeAndDeleteFile(deleteFile: Boolean): Unit = {
    doClose(true, deleteFile)
  }

  /**
   * deleteAsync goes straight to releaseBufferFile: close and closeAndDeleteFile pass true, while
   * closeSync and finalize pass false.
   */
  private def doClose(deleteAsync: Boolean, deleteFile: Boolean): Unit = {
    if (!isClosed) {
      // Set before the file is closed, so a repeated call skips the body even if that close
      // failed.
      closed = true;
      try {
        randomAccessFile.close()
      } catch {
        case e: Exception => {
          // failures while closing are ignored
        }
      }
      if (deleteFile) {
        // A false result means the file was not released; that is only logged, not thrown.
        val deleted = workingDirectoryService.releaseBufferFile(file, deleteAsync)
        if (!deleted) {
          FileBasedRandomAccessBytes.LOGGER.log(Level.WARNING, s"Unable to delete tmp file: ${file.getAbsolutePath}.")
        }
      }
    }
  }

  override def isClosed: Boolean = {
    closed
  }

  override def closeSync(): Unit = doClose(false, deleteFileOnClose)

  /**
   * Any throwable is printed rather than rethrown, so super.finalize still runs.
   */
  override def finalize(): Unit = {
    if (!isClosed) {
      println(s"[warning] FileBasedRandomAccessBytes(fileName: `${file.getAbsolutePath}` is being GCed but is still open. It is going to be closed to avoid tmp leaks.")
      try {
        doClose(false, deleteFileOnClose)
      } catch {
        case t: Throwable => {
          t.printStackTrace()
        }
      }
    }
    super.finalize()
  }

}

private object FileBasedRandomAccessBytes {
  private val LOGGER = java.util.logging.Logger.getLogger(classOf[FileBasedRandomAccessBytes].getName)
}

class ReadOnlyFileBasedRandomAccessBytes(val file: File,
                                         val workingDirectoryService: WorkingDirectoryService) extends FileBasedRandomAccessBytes {
  val randomAccessFile: RandomAccessFile = new RandomAccessFile(file, "r")
}

class ReadWriteFileBasedRandomAccessBytes(val file: File,
                                          val workingDirectoryService: WorkingDirectoryService)
  extends FileBasedRandomAccessBytes with FileBasedReadWriteRandomAccessBytes {

  /**
   * In "rw" mode RandomAccessFile creates the file if it does not exist.
   */
  val randomAccessFile: RandomAccessFile = new RandomAccessFile(file, "rw")

  override def write(bytes: Array[Byte]): Unit = {
    randomAccessFile.write(bytes)
  }

  override def write(buffer: ByteBuffer): Int = {
    randomAccessFile.getChannel().write(buffer)
  }

  override def write(bytes: Array[Byte], off: Int, len: Int): Unit = randomAccessFile.write(bytes, off, len)

  override def write(byte: Int): Unit = randomAccessFile.write(byte)
}

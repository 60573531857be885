/*
 * Provides a seekable InputStream whose bytes live in a RandomAccessFile and are read through a
 * buffer taken from memoryService under this stream's id. When a delegate stream is given, reads
 * that hit the file's end pull the next bytes from the delegate and append them to the file, so
 * the file fills up as the stream is consumed. Closing releases the delegate, the file, the buffer
 * and, if present, the tmp file through fileService. A finalizer closes streams that are still
 * open when garbage collected.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.core.io.service.WorkingDirectoryService
import org.mule.weave.v2.model.EvaluationContext

import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.util.logging.Level
import java.util.logging.Logger

class RandomAccessFileSeekableStream(val randomAccessFile: RandomAccessFile, override val id: String, val backendFile: File, val memoryService: MemoryService, val initialBuffer: Option[ByteBuffer] = None, val delegateStream: Option[InputStream] = None, tmpFile: Option[File] = None, fileService: WorkingDirectoryService) extends InputStream with DelegateSeekableStream {

  /**
   * Copies the remaining bytes of initialBuffer into the buffer from memoryService and records its
   * limit as bufferLimit. Flipping then leaves the copied bytes ready to read.
   */
  override def initByteBuffer: ByteBuffer = {
    val byteBuffer = memoryService.take(id)
    if (initialBuffer.isDefined) {
      byteBuffer.put(initialBuffer.get)
      bufferLimit = initialBuffer.get.limit()
    }
    byteBuffer.flip()
    byteBuffer
  }

  /**
   * Returns this so it can be chained after construction. When off, a stream closed by the
   * finalizer prints no warning and keeps its tmp file.
   */
  def avoidDeleteOnFinalize(): RandomAccessFileSeekableStream = {
    deleteOnFinalize = false
    this
  }

  final val delegateChanel: Option[ReadableByteChannel] = delegateStream.map(x => Channels.newChannel(x))

  final var deleteOnFinalize = true

  /**
   * Reads from the file first and falls back to the delegate only at the file's end, where result
   * is negative.
   */
  override protected def loadFromDelegate(): Int = {
    assertNotClosed()
    var result = randomAccessFile.getChannel.read(buffer)
    if (result < 0 && delegateChanel.isDefined) {
      result = delegateChanel.get.read(buffer)
      //We do not want to write if we don't have more information.
      if (result >= 0) {
        // Flips so the bytes just read from the delegate are written out from the start of the
        // buffer, at the file's current position.
        buffer.flip()
        randomAccessFile.getChannel.write(buffer)
      }
    }
    result
  }

  override protected def seekDelegate(position: Long): Unit = {
    assertNotClosed()
    randomAccessFile.seek(position)
  }

  override def seek(p: Long): Unit = {
    // A target past the file's current length may not be cached yet, so the whole delegate is
    // loaded first.
    if (delegateStream.isDefined && p > randomAccessFile.length()) loadFully()
    super.seek(p)
  }

  override def close(): Unit = {
    doClose()
  }

  private def doClose(deleteAsync: Boolean = true, deleteFile: Boolean = true): Unit = {
    if (isOpen) {
      super.close()
      if (delegateStream.isDefined) {
        delegateStream.get.close()
      }
      randomAccessFile.close()
      // The buffer may be null if it was never set up, so it is released only when present.
      if (buffer != null) {
        memoryService.release(buffer, id)
      }
      bufferLimit = 0
      if (deleteFile && tmpFile.isDefined) {
        val fileDeleted = fileService.releaseBufferFile(tmpFile.get, deleteAsync)
        if (!fileDeleted) {
          // Deletion failure is only logged and does not stop close.
          RandomAccessFileSeekableStream.LOGGER.log(Level.WARNING, s"Unable to delete tmp file ${fileName()}.")
        }
      }
    }
  }

  private def fileName(): String = {
    if (tmpFile.isDefined) {
      tmpFile.get.getPath
    } else {
      "No file name"
    }
  }

  override def finalize(): Unit = {
    if (isOpen) {
      if (deleteOnFinalize) {
        println(s"[warning] RandomAccessFileSeekableStream(fileName: `${fileName()}` is being GCed but is still open. It is going to be closed to avoid tmp leaks.")
      }
      try
        // Deletes synchronously, and deletes the tmp file only if deleteOnFinalize is still true.
        this.doClose(false, deleteOnFinalize)
      catch {
        // Errors are printed rather than thrown so the finalizer always reaches super.finalize().
        case e: Throwable =>
          e.printStackTrace()
      }
    }
    super.finalize()
  }

  private def isOpen = {
    !isClosed
  }

  override def inMemoryStream(): Boolean = false

  /**
   * -1 means not computed yet, and size() caches the result here.
   */
  var length: Long = -1

  override def size(): Long = {
    if (length == -1) {
      if (delegateStream.isEmpty) {
        length = backendFile.length()
      } else {
        // With a delegate the size is known only after it is read to the end. For example, at
        // position 10 the whole delegate is loaded, the stream seeks back to 10, and the file's
        // length becomes the size.
        val previousPosition = position()
        loadFully()
        seek(previousPosition)
        length = randomAccessFile.length()
      }
    }
    length
  }

  override def close(deleteFile: Boolean): Unit = {
    doClose(true, deleteFile)
  }

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = {
    new SpinOffDelegateSeekableStream(this, ctx.serviceManager.memoryService)
  }
}

object RandomAccessFileSeekableStream {
  val LOGGER = Logger.getLogger(classOf[RandomAccessFileSeekableStream].getName)
}

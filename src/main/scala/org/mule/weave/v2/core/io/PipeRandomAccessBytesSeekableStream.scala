/*
 * Turns a one-pass input stream into a seekable one by copying bytes into a read-write store as
 * they are pulled from the pipe. Reads come from the store first, and only when it reports its end
 * is the next chunk read from the pipe and appended to the store. A seek past the stored length,
 * or a size query, first pulls in the rest of the pipe. Close shuts the pipe and the store and
 * gives the pooled buffer back.
 */
package org.mule.weave.v2.core.io

import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.channels.{Channels, ReadableByteChannel}

import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

class PipeRandomAccessBytesSeekableStream(val randomAccessBytes: ReadWriteRandomAccessBytes,
                                          override val id: String,
                                          memoryService: MemoryService,
                                          initialBuffer: ByteBuffer,
                                          inputStream: InputStream) extends InputStream with RandomAccessBytesSeekableStream {

  private val delegateChanel: ReadableByteChannel = Channels.newChannel(inputStream)

  @volatile
  private var length: Long = -1L

  /**
   * The buffer comes from the memory service under this stream's id and is first filled with the
   * bytes already read ahead. The flip then makes those bytes the readable part.
   */
  override def initByteBuffer: ByteBuffer = {
    val byteBuffer = this.memoryService.take(this.id)
    byteBuffer.put(initialBuffer)
    bufferLimit = initialBuffer.limit()
    byteBuffer.flip()
    byteBuffer
  }

  override protected def loadFromDelegate(): Int = {
    assertNotClosed()
    var result = randomAccessBytes.read(buffer)
    if (result < 0) {
      // Reached only when the store gives a negative count, meaning every byte pulled so far has
      // been read back.
      result = delegateChanel.read(buffer)
      if (result >= 0) {
        // The flip limits the buffer to the bytes just read from the pipe, so the write appends
        // exactly those bytes.
        buffer.flip()
        // This effectively writes the buffer over the underlying file.
        randomAccessBytes.write(buffer)
      }
    }
    result
  }

  /**
   * Bytes past what the store holds are pulled from the pipe first, so they land at their own
   * offsets.
   */
  override def seek(p: Long): Unit = {
    if (p > randomAccessBytes.getLength) loadFully()
    super.seek(p)
  }

  override def close(): Unit = {
    doClose(true)
  }

  /**
   * The isOpen check makes a second close do nothing. The null check covers a buffer that was
   * never taken from the pool.
   */
  override protected def doClose(deleteFile: Boolean): Unit = {
    if (isOpen) {
      super.close()
      inputStream.close()
      randomAccessBytes match {
        case fileBased: FileBasedReadOnlyRandomAccessBytes =>
          fileBased.closeAndDeleteFile(deleteFile)
        case _ => randomAccessBytes.close()
      }
      if (buffer != null) {
        memoryService.release(buffer, id)
      }
      this.bufferLimit = 0
    }
  }

  override def size(): Long = {
    // A length of -1 means still unknown. The second check inside the lock stops two threads from
    // both loading the whole pipe.
    if (length == -1) {
      synchronized {
        if (length == -1L) {
          // We force a load fully to ensure we know the size of this stream
          val previousPosition = position()
          loadFully()
          seek(previousPosition)
          length = randomAccessBytes.getLength
        }
      }
    }
    length
  }
}

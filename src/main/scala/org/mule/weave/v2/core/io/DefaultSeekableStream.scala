/*
 * Wraps an input stream so it can be read, sought and sized like a seekable stream. On first use
 * it reads up to the configured maximum memory allocation. If the source ends before that limit,
 * the bytes become an in-memory stream and the source is closed. Otherwise the prefix is copied
 * into a random-access store from the file system service, and a pipe-based stream is built from
 * that store, the prefix and the still-open source. Every read, seek, size and close goes through
 * that lazily built delegate. The companion takes the services from the evaluation context.
 */
package org.mule.weave.v2.core.io

import java.io.{InputStream, PipedInputStream}
import java.nio.ByteBuffer

import org.mule.weave.v2.core.io.service.BufferFileClassifier
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.model.service.api.{FileSystemService, RandomAccessBytesConfiguration, ReadWriteRandomAccessBytes}

/**
  * The default implementation for [[SeekableStream]]
  * This stream try to return an [[org.mule.weave.v2.core.io.ByteArraySeekableStream]] if the underlying buffer is smaller than
  * the max memory size allocation, otherwise it will return an [[org.mule.weave.v2.core.io.PipeRandomAccessBytesSeekableStream]].
  *
  */
class DefaultSeekableStream(inputStream: InputStream, settingsService: SettingsService, memoryService: MemoryService, fileSystemService: FileSystemService) extends InputStream
  with SeekableStream {

  /**
   * Byte threshold that decides between keeping the data in memory and spilling it to the
   * random-access store.
   */
  private val maxMemoryAllocation = settingsService.memory().maxMemoryAllocation

  private def readUntil(max: Int): FastByteArrayOutputStream = {
    val outputStream = new FastByteArrayOutputStream(memoryService)
    val buffer: Array[Byte] = memoryService.byteArrayBuffer("DefaultSeekableStream")
    var total = 0
    var readCount = 0
    do {
      // Each request is capped by the bytes still allowed. For example, with a 4-byte scratch
      // buffer and max 10, the requests are 4, 4 and 2, so the output never holds more than max
      // bytes.
      readCount = inputStream.read(buffer, 0, Math.min(buffer.length, max - total))
      outputStream.write(buffer, 0, readCount)
      total += readCount
    } while (readCount > 0 && outputStream.size < max)
    outputStream
  }

  /**
   * Being lazy, the first read, seek, size, position, close or toString call triggers draining the
   * source.
   */
  lazy val delegate: SeekableStream = {
    val outputStream: FastByteArrayOutputStream = readUntil(maxMemoryAllocation)
    val byteArray: Array[Byte] = outputStream.toByteArray
    //We check that the buffer is smaller than the max allocation size
    if (byteArray.length < maxMemoryAllocation) {
      try {
        new ByteArraySeekableStream(byteArray)
      } finally {
        // The source has been read to its end here, so it is closed even if building the in-memory
        // stream throws.
        inputStream.close()
      }
    } else {
      val randomAccessBytes: ReadWriteRandomAccessBytes = fileSystemService.newRandomAccessBytes(new RandomAccessBytesConfiguration(BufferFileClassifier.INPUT))
      randomAccessBytes match {
        // File-backed stores are flagged so their buffer file is removed when the delegate closes
        // them.
        case fileBased: FileBasedReadOnlyRandomAccessBytes =>
          //To force delete on close
          fileBased.markDeleteFileOnClose()
        case _ =>
        //Nothing to do
      }
      randomAccessBytes.write(byteArray)
      // The source stays open and passes to the pipe stream together with the prefix, wrapped as
      // its first maxMemoryAllocation bytes.
      new PipeRandomAccessBytesSeekableStream(randomAccessBytes, "input", memoryService, ByteBuffer.wrap(byteArray, 0, maxMemoryAllocation), inputStream)
    }
  }

  /**
    * The returned SeekableStream may share the same underlying resources as the original
    * SeekableStream, therefore, closing the new stream may close the original. The returned
    * InputStream may not be at the same position than the original one.
    *
    * @return A stream sharing the same underlying resource as the original one.
    */
  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = delegate.spinOff()

  override def read(): Int = {
    delegate.read()
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    delegate.read(b, off, len)
  }

  override def read(b: Array[Byte]): Int = {
    delegate.read(b)
  }

  def position(): Long = delegate.position()

  def seek(position: Long): Unit = {
    // Checks the wrapper's own closed state before forcing or using the delegate.
    assertNotClosed()
    delegate.seek(position)
  }

  override def close(): Unit = {
    // Marks this wrapper closed first, then closes the delegate; if the delegate was never built,
    // this forces the source to be buffered.
    super[SeekableStream].close()
    delegate.close()
  }

  override def toString(): String = delegate.toString

  override def inMemoryStream(): Boolean = {
    // A piped source is always reported as not in memory, without building the delegate.
    inputStream match {
      case _: PipedInputStream =>
        false
      case _ =>
        delegate.inMemoryStream()
    }
  }

  override def size(): Long = delegate.size()

  override def close(deleteFile: Boolean): Unit = delegate.close(deleteFile)
}

object DefaultSeekableStream {
  def apply(inputStream: InputStream)(implicit ctx: EvaluationContext) = {
    val serviceManager = ctx.serviceManager
    new DefaultSeekableStream(inputStream, serviceManager.settingsService, serviceManager.memoryService, serviceManager.fileSystemService)
  }
}

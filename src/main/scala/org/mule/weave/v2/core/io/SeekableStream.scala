package org.mule.weave.v2.core.io

import org.mule.weave.v2.core.io.service.BufferFileClassifier
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.reader.DefaultAutoPersistedOutputStream
import org.mule.weave.v2.module.reader.MaybeClosable

import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
  * A stream of bytes that can be read more than once: it knows its position and size and can seek
  * to any offset. Implementations extend InputStream as well.
  */
trait SeekableStream extends TrackingClosable with MaybeClosable {

  def id(): String = getClass.getSimpleName

  /**
    * Returns the current offset in this stream.
    */
  def position(): Long

  /**
    * Sets the offset, measured from the beginning of this stream, at which the next read occurs.
    */
  def seek(position: Long): Unit

  def size(): Long

  /**
    * Whether all the content of this stream is held in memory
    */
  def inMemoryStream(): Boolean

  /**
    * Returns a stream over the same content with its own position.
    */
  def spinOff()(implicit ctx: EvaluationContext): SeekableStream

  def close(deleteFile: Boolean): Unit

  override def requireClose(): Boolean = !inMemoryStream()

  def canBeConsumedMultipleTimes(): Boolean = true

  def read(): Int

  def read(b: Array[Byte]): Int

  def read(b: Array[Byte], off: Int, len: Int): Int

  def skip(n: Long): Long

  def available(): Int

  def mark(readlimit: Int): Unit

  def reset(): Unit

  def markSupported(): Boolean

  /**
    * Copies the bytes from the current position to the end into the target, or into a new output
    * stream that keeps them in memory or in a temp file, and returns the target.
    */
  def copyTo(mayBeTarget: Option[OutputStream])(implicit ctx: EvaluationContext): OutputStream = {
    val serviceManager = ctx.serviceManager
    val target = mayBeTarget.getOrElse(new DefaultAutoPersistedOutputStream(serviceManager.fileSystemService, serviceManager.memoryService, serviceManager.settingsService, BufferFileClassifier.OUTPUT))
    val buffer = serviceManager.memoryService.byteArrayBuffer("SeekableStream.copyTo")
    var read = this.read(buffer, 0, buffer.length)
    while (read >= 0) {
      target.write(buffer, 0, read)
      read = this.read(buffer, 0, buffer.length)
    }
    target
  }
}

object SeekableStream {

  /**
    * Returns a seekable view of the stream: a spin-off when it is already seekable, so closing the
    * result leaves the caller's stream open.
    */
  def apply(inputStream: InputStream, ctx: EvaluationContext): InputStream with SeekableStream = {
    inputStream match {
      case seekable: SeekableStream => seekable.spinOff()(ctx).asInstanceOf[InputStream with SeekableStream]
      case _ => DefaultSeekableStream(inputStream)(ctx)
    }
  }

  /**
    * Reads the given file in place; closing the stream never deletes it.
    */
  def apply(file: File, ctx: EvaluationContext): InputStream with SeekableStream = {
    val serviceManager = ctx.serviceManager
    val randomAccessBytes = new ReadOnlyFileBasedRandomAccessBytes(file, serviceManager.workingDirectoryService)
    new DefaultRandomAccessBytesSeekableStream(randomAccessBytes, file.getName, serviceManager.memoryService, deleteFileOnClose = false)
  }
}

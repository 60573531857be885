/*
 * Output streams whose content can be read back as a seekable stream. The default one keeps the
 * bytes in memory up to the max memory allocation and moves them to a temp store past it.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.io.ByteArraySeekableStream
import org.mule.weave.v2.core.io.DefaultRandomAccessBytesSeekableStream
import org.mule.weave.v2.core.io.FastByteArrayOutputStream
import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.RandomAccessBytesOutputStream
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.core.io.service.BufferFileClassifier
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.model.service.api.FileSystemService
import org.mule.weave.v2.model.service.api.RandomAccessBytesConfiguration
import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

trait AutoPersistedOutputStream extends OutputStream {

  /**
    * The number of bytes written.
    */
  def size(): Long

  /**
    * A stream over the bytes written, from the first one.
    */
  def toInputStream(implicit ctx: EvaluationContext): InputStream with SeekableStream
}

/**
  * Writes go to memory until they would pass the max memory allocation, then everything moves to a
  * store of the file system service and later writes go there. Closing keeps the bytes.
  */
class DefaultAutoPersistedOutputStream(fileSystemService: FileSystemService,
                                       memoryService: MemoryService,
                                       settingsService: SettingsService,
                                       classifier: String = BufferFileClassifier.OUTPUT) extends AutoPersistedOutputStream {

  private val maxMemoryAllocation: Int = settingsService.memory().maxMemoryAllocation

  private var inMemory: FastByteArrayOutputStream = new FastByteArrayOutputStream(memoryService)

  private var persisted: ReadWriteRandomAccessBytes = _

  private var count: Long = 0

  private def ensureRoom(len: Int): Unit = {
    if (persisted == null && inMemory.size() + len > maxMemoryAllocation) {
      persisted = fileSystemService.newRandomAccessBytes(new RandomAccessBytesConfiguration(classifier))
      persisted.write(inMemory.getBuffer, 0, inMemory.size())
      inMemory = null
    }
  }

  override def write(b: Int): Unit = {
    ensureRoom(1)
    if (persisted == null) inMemory.write(b) else persisted.write(b)
    count += 1
  }

  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    ensureRoom(len)
    if (persisted == null) inMemory.write(b, off, len) else persisted.write(b, off, len)
    count += len
  }

  override def size(): Long = count

  /**
    * In memory a ByteArraySeekableStream; otherwise a stream over the store that deletes its file
    * when closed.
    */
  override def toInputStream(implicit ctx: EvaluationContext): InputStream with SeekableStream = {
    if (persisted == null) {
      new ByteArraySeekableStream(inMemory.toByteArray)
    } else {
      persisted.seek(0)
      new DefaultRandomAccessBytesSeekableStream(persisted, classifier, memoryService, deleteFileOnClose = true)
    }
  }
}

/**
  * The bytes of an in memory seekable stream, already written: writes fail.
  */
class ReadOnlyByteArrayAutoPersistedOutputStream(seekableStream: ByteArraySeekableStream) extends AutoPersistedOutputStream {

  override def write(b: Int): Unit = throw new IOException("This output stream is read only.")

  override def size(): Long = seekableStream.size()

  override def toInputStream(implicit ctx: EvaluationContext): InputStream with SeekableStream = new ByteArraySeekableStream(seekableStream.bytes)
}

/**
  * Writes go to the given store. When the working directory's max output buffer size is set (above
  * 0), a write past it raises OutputFileSizeExceeded.
  */
class RandomAccessBytesAutoPersistedOutputStream(randomAccessBytes: ReadWriteRandomAccessBytes, settingsService: SettingsService) extends AutoPersistedOutputStream {

  private val maxSize: Long = settingsService.workingDirectory().maxOutputBufferSize

  private val target: OutputStream = {
    val out = new RandomAccessBytesOutputStream(randomAccessBytes)
    if (maxSize > 0) new LimitedOutputStream(out, maxSize)(settingsService) else out
  }

  override def write(b: Int): Unit = target.write(b)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = target.write(b, off, len)

  override def size(): Long = randomAccessBytes.getLength

  override def toInputStream(implicit ctx: EvaluationContext): InputStream with SeekableStream = {
    randomAccessBytes.seek(0)
    new DefaultRandomAccessBytesSeekableStream(randomAccessBytes, randomAccessBytes.getName, ctx.serviceManager.memoryService, deleteFileOnClose = true)
  }
}

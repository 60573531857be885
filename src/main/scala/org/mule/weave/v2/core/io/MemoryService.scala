package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.DefaultSettingsService

import java.nio.ByteBuffer

/**
 * Only take and release are abstract; byteArrayBuffer and newByteArray allocate plain heap arrays
 * unless an implementation overrides them.
 */
trait MemoryService {

  /**
   * Creates an array that can be used for FastByteArrayOutputStream
   */
  def byteArrayBuffer(id: String): Array[Byte] = {
    newByteArray(id, defaultBufferSize())
  }

  def newByteArray(id: String, size: Int): Array[Byte] = new Array[Byte](size)

  def defaultBufferSize(): Int = 8192

  def take(id: String): ByteBuffer

  def release(byteBuffer: ByteBuffer, id: String): Unit

}

/**
 * A memory service that has a pool of memory and reuse the buffer instead of allocating new memory each time an new
 * streaming operation is required, that usually means release the GC work
 */
object DefaultDirectMemoryService extends PooledDirectMemoryService(DefaultSettingsService.memory.maxMemoryAllocation,
  DefaultSettingsService.memory.memoryPoolSize,
  DefaultSettingsService.telemetry.enabled && DefaultSettingsService.telemetry.memory,
  DefaultSettingsService.memory.bufferSize)

class HeapMemoryService(capacity: Int, defaultByteArrayBufferSize: Int) extends MemoryService {

  /**
   * Each call allocates a fresh heap buffer of capacity bytes, and release does nothing, so
   * buffers are simply left to the garbage collector.
   */
  override def take(id: String): ByteBuffer = ByteBuffer.allocate(capacity)

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {}

  override def defaultBufferSize(): Int = defaultByteArrayBufferSize
}

object DefaultHeapMemoryService extends HeapMemoryService(DefaultSettingsService.memory.maxMemoryAllocation, DefaultSettingsService.memory.bufferSize)

class DirectMemoryService(capacity: Int) extends MemoryService {

  /**
   * Each take allocates a new direct buffer; because release is a no-op, nothing is reused between
   * streams.
   */
  override def take(id: String): ByteBuffer = ByteBuffer.allocateDirect(capacity)

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {}

}

/*
 * Hands out byte arrays and ByteBuffers under a caller-supplied id. The heap and direct services
 * allocate a fresh buffer on each take, and their release does nothing, so buffers are left to
 * garbage collection.
 */
package org.mule.weave.v2.io

import org.mule.weave.v2.model.service.DefaultSettingsService

import java.nio.ByteBuffer

trait MemoryService {

  /**
   * Its size comes from defaultBufferSize, 8192 unless overridden as the heap service does.
   */
  def byteArrayBuffer(id: String): Array[Byte] = {
    newByteArray(id, defaultBufferSize())
  }

  def newByteArray(id: String, size: Int): Array[Byte] = {
    new Array[Byte](size)
  }

  def defaultBufferSize(): Int = 8192

  def take(id: String): ByteBuffer

  def release(byteBuffer: ByteBuffer, id: String): Unit
}

/**
 * capacity sizes every ByteBuffer from take, while defaultByteArrayBufferSize sizes the arrays
 * from byteArrayBuffer.
 */
class HeapMemoryService(capacity: Int, defaultByteArrayBufferSize: Int) extends MemoryService {

  override def take(id: String): ByteBuffer = {
    ByteBuffer.allocate(capacity)
  }

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {
    // NO-OP
  }

  override def defaultBufferSize(): Int = defaultByteArrayBufferSize
}

object DefaultHeapMemoryService extends HeapMemoryService(DefaultSettingsService.memory.maxMemoryAllocation, DefaultSettingsService.memory.bufferSize)

class DirectMemoryService(capacity: Int) extends MemoryService {

  override def take(id: String): ByteBuffer = {
    ByteBuffer.allocateDirect(capacity)
  }

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {
    // NO-OP
  }
}

/**
 * The telemetry argument is true only when both general and memory telemetry are enabled.
 */
object DefaultDirectMemoryService extends PooledDirectMemoryService(DefaultSettingsService.memory.maxMemoryAllocation,
  DefaultSettingsService.memory.memoryPoolSize,
  DefaultSettingsService.telemetry.enabled && DefaultSettingsService.telemetry.memory,
  DefaultSettingsService.memory.bufferSize)

package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.SettingsService

import java.nio.ByteBuffer

/**
  * A memory service that hands out direct buffers of `capacity` bytes from a pool of at most
  * `poolSize` buffers. When the pool is exhausted it falls back to heap buffers, which are simply
  * dropped on release. `trackUsage` is the memory-telemetry switch of the settings; this library
  * publishes no memory telemetry, so nothing here reads it.
  */
class PooledDirectMemoryService(capacity: Int, poolSize: Int, trackUsage: Boolean, defaultByteArrayBufferSize: Int) extends MemoryService {

  private val pool = new ByteBufferPool(capacity, poolSize)

  override def take(id: String): ByteBuffer = {
    val buffer = pool.take()
    if (buffer == null) {
      ByteBuffer.allocate(capacity)
    } else {
      buffer
    }
  }

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {
    // Only pooled buffers go back: heap fallbacks and buffers of another size are left to the GC.
    if (byteBuffer.isDirect && byteBuffer.capacity() == capacity) {
      pool.release(byteBuffer)
    }
  }

  override def defaultBufferSize(): Int = defaultByteArrayBufferSize
}

object PooledDirectMemoryService {

  def apply(settingsService: SettingsService): PooledDirectMemoryService = {
    val memory = settingsService.memory()
    val telemetry = settingsService.telemetry()
    new PooledDirectMemoryService(memory.maxMemoryAllocation, memory.memoryPoolSize, telemetry.enabled && telemetry.memory, memory.bufferSize)
  }
}

package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.SettingsService

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
  * A memory service that hands out direct buffers of `capacity` bytes from a pool of at most
  * `poolSize` buffers. When the pool is exhausted it falls back to heap buffers, which are simply
  * dropped on release.
  */
class PooledDirectMemoryService(capacity: Int, poolSize: Int, trackUsage: Boolean, defaultByteArrayBufferSize: Int) extends MemoryService {

  private val pool = new ByteBufferPool(capacity, poolSize)

  /**
    * Buffers taken and not yet released, by id. Only counted when trackUsage is on.
    */
  private val usage = new ConcurrentHashMap[String, AtomicLong]()

  override def take(id: String): ByteBuffer = {
    track(id, 1)
    val buffer = pool.take()
    if (buffer == null) {
      ByteBuffer.allocate(capacity)
    } else {
      buffer
    }
  }

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {
    track(id, -1)
    // Only pooled buffers go back: heap fallbacks and buffers of another size are left to the GC.
    if (byteBuffer.isDirect && byteBuffer.capacity() == capacity) {
      pool.release(byteBuffer)
    }
  }

  override def defaultBufferSize(): Int = defaultByteArrayBufferSize

  /**
    * The buffers of the given id that were taken and not released yet, or 0 when usage is not
    * tracked.
    */
  def buffersInUse(id: String): Long = {
    val counter = usage.get(id)
    if (counter == null) 0 else counter.get()
  }

  private def track(id: String, delta: Long): Unit = {
    if (trackUsage) {
      usage.computeIfAbsent(id, _ => new AtomicLong()).addAndGet(delta)
    }
  }
}

object PooledDirectMemoryService {

  def apply(settingsService: SettingsService): PooledDirectMemoryService = {
    val memory = settingsService.memory()
    val telemetry = settingsService.telemetry()
    new PooledDirectMemoryService(memory.maxMemoryAllocation, memory.memoryPoolSize, telemetry.enabled && telemetry.memory, memory.bufferSize)
  }
}

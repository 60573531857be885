/*
 * Declares three internal integer settings sizing the buffers and the off-heap pool, each read
 * once into a lazy val and listed by settings() for enumeration.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.Setting
import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.SystemSetting

/**
  * Sizes of the memory the runtime uses for buffers.
  */
class MemorySettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  /**
   * The default is 1536 * 1024 = 1572864 bytes for each pool slot.
   */
  private val _maxMemoryAllocation = new SystemSetting[Int](1536 * 1024, "max_memory_allocation",
    "Sets the size (in bytes) of each slot in the off-heap memory pool.", internal = true, runtimeSettings = runtimeSettings)

  private val _bufferSize = new SystemSetting[Int](8 * 1024, "buffersize",
    "Sets the size (in bytes) of in-memory input and output buffers.", internal = true, runtimeSettings = runtimeSettings)

  /**
   * With the defaults the pool spans 60 slots of 1572864 bytes, about 90 MiB.
   */
  private val _memoryPoolSize = new SystemSetting[Int](60, "memory_pool_size",
    "Sets the number of slots in the off-heap memory pool.", internal = true, runtimeSettings = runtimeSettings)

  /**
   * Each value is read on first access and then kept by the lazy val.
   */
  lazy val maxMemoryAllocation: Int = _maxMemoryAllocation.get()
  lazy val bufferSize: Int = _bufferSize.get()
  lazy val memoryPoolSize: Int = _memoryPoolSize.get()

  override def settings(): Seq[Setting[_]] = Seq(_maxMemoryAllocation, _bufferSize, _memoryPoolSize)
}

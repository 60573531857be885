/*
 * Declares the telemetry system settings with their defaults: disabled, asynchronous, no memory
 * statistics, and an event buffer of one megabyte. Each public value is read once, through its
 * lazy val.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.Setting
import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.SystemSetting

class TelemetrySettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _enabled = new SystemSetting[Boolean](false, "enabled", "Enables Dataweave telemetry service.", runtimeSettings = runtimeSettings)
  private val _sync = new SystemSetting[Boolean](false, "sync", "When set to `true`, telemetry events are published synchronously.", runtimeSettings = runtimeSettings)
  private val _memory = new SystemSetting[Boolean](false, "memory", "When set to `true`, the telemetry service collects memory usage statistics.", runtimeSettings = runtimeSettings)
  /**
   * The default is 1024 * 1024 = 1,048,576 bytes.
   */
  private val _bufferSize = new SystemSetting[Int](1024 * 1024, "bufferSize", "Determines the size in bytes of the telemetry event buffer.", runtimeSettings = runtimeSettings)

  /**
   * Because these are lazy vals, later reads return the value fetched on first access.
   */
  lazy val sync: Boolean = _sync.get()
  lazy val enabled: Boolean = _enabled.get()
  lazy val memory: Boolean = _memory.get()
  lazy val bufferSize: Int = _bufferSize.get()

  /**
   * These are the setting declarations, not their values, so scans such as the compatibility-flag
   * lookup can inspect them.
   */
  override def settings(): Seq[Setting[_]] = List(_sync, _enabled, _memory, _bufferSize)
}

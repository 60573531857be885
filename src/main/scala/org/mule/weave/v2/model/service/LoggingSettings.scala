/*
 * Declares one runtime setting, the debounce wait in milliseconds, and exposes it both as a value
 * and in the settings list.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.{Setting, SystemSetting}

class LoggingSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _debounceDuration: SystemSetting[Long] = new SystemSetting[Long](
    name = "messageLogging.debounceDuration",
    defaultValue = 3000L,
    description = "Sets the number of milliseconds to wait before logging the same message again when using MessageLoggingService.logXXXXDebounce methods.",
    runtimeSettings = runtimeSettings
  )

  /**
   * Lazy, so the setting is read once on first use; it falls back to 3000 ms.
   */
  lazy val debounceDuration: Long = _debounceDuration.get

  override def settings(): Seq[Setting[_]] = _debounceDuration :: Nil
}

/*
 * Exposes one boolean system setting, enabled, which defaults to true and is read from the runtime
 * settings given at construction.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{ Setting, SystemSetting }

class BufferedCharSequenceSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {
  private val _enabled = new SystemSetting[Boolean](
    defaultValue = true,
    name = "enabled",
    "Controls whether an internal `BufferedCharSequence` improvement is enabled or disabled. " +
      "When this property is set to `true`, DataWeave does not load large fields (greater than 1.5M) into memory. DataWeave reads these fields by chunk. " +
      "This feature reduces performance to prevent an out-of-memory error.",
    runtimeSettings = runtimeSettings)

  /**
   * Lazy, so the runtime settings are read on first access only, and a later change to them is not
   * seen by this instance.
   */
  lazy val enabled: Boolean = _enabled.get

  /**
   * Returns the backing setting object itself, not its cached value.
   */
  override def settings(): Seq[Setting[_]] = Seq(_enabled)
}

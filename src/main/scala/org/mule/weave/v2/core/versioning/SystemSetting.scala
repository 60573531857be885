package org.mule.weave.v2.core.versioning

import org.mule.weave.v2.model.service.RuntimeSettings

/**
  * A setting read from the runtime settings, falling back to its default value when it is not set.
  *
  * @param defaultValue    the value used when the setting is not set
  * @param name            the name relative to the runtime settings
  * @param description     what the setting controls
  * @param internal        true if the setting is meant for internal use only
  * @param documented      true if the setting is listed in the documentation
  * @param origin          where the default value comes from, when it is not a constant
  * @param runtimeSettings the settings it is read from
  */
class SystemSetting[T](defaultValue: T,
                       val name: String,
                       description: String,
                       internal: Boolean = false,
                       documented: Boolean = true,
                       origin: Option[String] = None,
                       val runtimeSettings: RuntimeSettings)(implicit converter: SettingConverter[T]) extends Setting[T] {

  /**
   * Reads the settings on every call; a value that does not convert makes this throw.
   */
  override def get(): T = converter.read(name, runtimeSettings).getOrElse(defaultValue)
}

/*
 * Wraps one boolean system setting, verbose, which defaults to true and controls whether coercion
 * errors carry extra detail about the failing data.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{Setting, SystemSetting}

class CoercionExceptionSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _verbose = new SystemSetting[Boolean](
    defaultValue = true,
    name = "verbose",
    "By default, adds to coercion exceptions more information about data that fails to coerce. " +
      "When this property is set to `false`, DataWeave does not display the additional metadata.",
    runtimeSettings = runtimeSettings
  )

  /**
   * Read once on first access and then cached for this instance.
   */
  lazy val verbose: Boolean = _verbose.get

  override def settings(): Seq[Setting[_]] = Seq(_verbose)
}

/*
 * Holds the compatibility flag that decides whether functions not visible at the current language
 * level are hidden. It is resolved once through the runtime settings, language level and
 * notification services and exposed as filterSince.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.CompatibilityFlag
import org.mule.weave.v2.core.versioning.Setting
import org.mule.weave.v2.utils.DataWeaveVersion

class FunctionSettings(override val runtimeSettings: RuntimeSettings, languageLevelService: LanguageLevelService, notificationService: NotificationService) extends DWSettings {

  private val _sinceFilter: CompatibilityFlag = new CompatibilityFlag(
    true,
    false,
    "hide_based_on_language_level",
    "When set to true functions that are not visible on the language level will be not accessible",
    runtimeSettings,
    sinceVersion = DataWeaveVersion("2.2"),
    untilVersion = DataWeaveVersion("2.7"),
    enabledVersion = DataWeaveVersion("2.5"),
    languageLevelService = languageLevelService,
    notificationService = notificationService)

  lazy val filterSince: Boolean = _sinceFilter.get()

  override def settings(): Seq[Setting[_]] = Seq(_sinceFilter)

}

/*
 * Holds one compatibility flag that decides whether indexed CSV readers keep string values in
 * memory. The flag is resolved from the runtime settings together with the language level and
 * notification services.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{CompatibilityFlag, Setting}
import org.mule.weave.v2.utils.DataWeaveVersion

class CSVReaderSettings(override val runtimeSettings: RuntimeSettings,
                        languageLevelService: LanguageLevelService,
                        notificationService: NotificationService) extends DWSettings {

  /**
   * Its default depends on the language level, false (globalDefault) from the enabled version on and
   * true (defaultValue) before it. The version arguments and both services are passed straight to the flag.
   */
  private val _retainStringValueInMemoryOnIndexedReader = new CompatibilityFlag(
    globalDefault = false,
    defaultValue = true,
    name = "indexed.retainStringValueInMemory",
    "When this property is set to `false`, DataWeave indexed readers for CSV do not keep string value references in memory. " +
      "This feature may reduce performance, but it helps prevent out-of-memory errors.",
    runtimeSettings, Some("W-17845909"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.14"),
    DataWeaveVersion("2.10"),
    languageLevelService,
    notificationService)

  /**
   * Evaluated once on first access and then cached, so later setting changes are not picked up.
   */
  lazy val retainStringValueInMemoryOnIndexedReader: Boolean = _retainStringValueInMemoryOnIndexedReader.get

  override def settings(): Seq[Setting[_]] = Seq(_retainStringValueInMemoryOnIndexedReader)
}

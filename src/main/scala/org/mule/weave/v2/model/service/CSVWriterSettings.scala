/*
 * Decides whether CSV output always escapes quotes. A value forced through the enable or disable
 * method wins; otherwise a compatibility flag read from runtime settings decides.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{CompatibilityFlag, Setting}
import org.mule.weave.v2.utils.DataWeaveVersion

class CSVWriterSettings(override val runtimeSettings: RuntimeSettings,
                        languageLevelService: LanguageLevelService,
                        notificationService: NotificationService) extends DWSettings {

  private val _alwaysEscapeQuotesInCSV = new CompatibilityFlag(
    globalDefault = true,
    defaultValue = false,
    name = "alwaysEscapeQuotesInCSV",
    "When this property is set to `true`, DataWeave escapes quotes in CSV.",
    runtimeSettings, Some("W-12128349"),
    DataWeaveVersion("2.4"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.5"),
    languageLevelService,
    notificationService)

  /**
   * None means no override. Once set, it can switch between true and false but never goes back to
   * None.
   */
  private var _forceAlwaysEscapeQuotesInCSV: Option[Boolean] = None

  /**
   * Not cached, so an override takes effect on the next call. For example, after
   * disableAlwaysEscapeQuotesInCSV it returns false whatever the flag says.
   */
  def alwaysEscapeQuotesInCSV(): Boolean = {
    _forceAlwaysEscapeQuotesInCSV match {
      case Some(forceAlwaysEscapeQuotesInCSV) => forceAlwaysEscapeQuotesInCSV
      case None => _alwaysEscapeQuotesInCSV.get
    }
  }

  def enableAlwaysEscapeQuotesInCSV(): Unit = {
    _forceAlwaysEscapeQuotesInCSV = Some(true)
  }

  def disableAlwaysEscapeQuotesInCSV(): Unit = {
    _forceAlwaysEscapeQuotesInCSV = Some(false)
  }

  /**
   * Lists only the compatibility flag; the forced override is not part of it.
   */
  override def settings(): Seq[Setting[_]] = Seq(_alwaysEscapeQuotesInCSV)

}

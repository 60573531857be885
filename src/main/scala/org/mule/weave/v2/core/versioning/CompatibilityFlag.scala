package org.mule.weave.v2.core.versioning

import org.mule.weave.v2.core.util.JVMUtil
import org.mule.weave.v2.model.service.LanguageLevelService
import org.mule.weave.v2.model.service.NotificationService
import org.mule.weave.v2.model.service.RuntimeSettings
import org.mule.weave.v2.utils.DataWeaveVersion

/**
  * A boolean setting that keeps an older behaviour available. When it is not set, its value depends on
  * the language level: `globalDefault` from `enabledVersion` on and `defaultValue` before it.
  *
  * @param globalDefault  the value from the enabled version on
  * @param defaultValue   the value for language levels before the enabled version
  * @param jiraTicket     the work item that introduced the flag
  * @param sinceVersion   the version that introduced the flag
  * @param untilVersion   the version from which setting the flag is deprecated
  * @param enabledVersion the version from which `globalDefault` applies
  */
class CompatibilityFlag(globalDefault: Boolean,
                        defaultValue: Boolean,
                        val name: String,
                        description: String,
                        val runtimeSettings: RuntimeSettings,
                        jiraTicket: Option[String] = None,
                        sinceVersion: DataWeaveVersion,
                        untilVersion: DataWeaveVersion,
                        enabledVersion: DataWeaveVersion,
                        languageLevelService: LanguageLevelService,
                        notificationService: NotificationService) extends Setting[Boolean] {

  /**
   * An explicit setting wins; a text other than true or false throws.
   */
  override def get(): Boolean = {
    val languageLevel = languageLevelService.get()
    runtimeSettings.booleanProp(name) match {
      case Some(value) =>
        if (languageLevel >= untilVersion) {
          notificationService.notify(s"The compatibility flag `$fullName` is deprecated since language level $untilVersion and will be removed.")
        }
        value
      case None =>
        if (languageLevel >= enabledVersion && defaultEnabled()) globalDefault else defaultValue
    }
  }

  /**
   * Whether the environment allows the global default; subclasses narrow it.
   */
  protected def defaultEnabled(): Boolean = true
}

/**
  * A compatibility flag whose global default applies only on a JVM of at least the given version.
  */
class JvmAwareCompatibilityFlag(javaVersion: JVMUtil.JavaVersion.Value,
                                globalDefault: Boolean,
                                defaultValue: Boolean,
                                name: String,
                                description: String,
                                runtimeSettings: RuntimeSettings,
                                jiraTicket: Option[String] = None,
                                sinceVersion: DataWeaveVersion,
                                untilVersion: DataWeaveVersion,
                                enabledVersion: DataWeaveVersion,
                                languageLevelService: LanguageLevelService,
                                notificationService: NotificationService)
  extends CompatibilityFlag(globalDefault, defaultValue, name, description, runtimeSettings, jiraTicket, sinceVersion, untilVersion, enabledVersion, languageLevelService, notificationService) {

  override protected def defaultEnabled(): Boolean = JVMUtil.isJavaVersionAtLeast(javaVersion)
}

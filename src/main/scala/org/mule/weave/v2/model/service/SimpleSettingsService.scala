/*
 * Builds a settings service around one fixed root settings object, paired with a language level
 * service and a notification service; the companion's factories accept raw Properties or ready
 * settings and fill in default services.
 */
package org.mule.weave.v2.model.service

import java.util.Properties

object SimpleSettingsService {

  /**
   * Properties are wrapped in PropertiesSettings, and both services are always the defaults.
   */
  def apply(props: Properties): SimpleSettingsService = new SimpleSettingsService(PropertiesSettings(props), DefaultLanguageLevelService, LoggingNotificationService)

  /**
   * Either service can be overridden by name while the other keeps its default.
   */
  def apply(settings: RuntimeSettings, languageLevelService: LanguageLevelService = DefaultLanguageLevelService, notificationService: NotificationService = LoggingNotificationService): SimpleSettingsService = new SimpleSettingsService(settings, languageLevelService, notificationService)
}

/**
  * This settings service is able to administer sub groups of settings
  */
class SimpleSettingsService(runtime: RuntimeSettings, override val languageLevelService: LanguageLevelService, override val notificationService: NotificationService) extends SettingsService {

  /**
   * Every call returns the same settings instance passed at construction.
   */
  override def rootSettings(): RuntimeSettings = runtime
}

package org.mule.weave.v2.model.service

/**
  * Settings group of its section; it declares no settings or compatibility flags yet.
  */
class ParsingContextSettings(override val runtimeSettings: RuntimeSettings, languageLevelService: LanguageLevelService, notificationService: NotificationService) extends DWSettings

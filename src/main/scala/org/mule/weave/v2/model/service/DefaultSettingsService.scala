/*
 * Default settings service that reads system properties, using the default language level and
 * logging notification services.
 */
package org.mule.weave.v2.model.service

object DefaultSettingsService extends SimpleSettingsService(new SystemPropertiesSettings(), DefaultLanguageLevelService, LoggingNotificationService)

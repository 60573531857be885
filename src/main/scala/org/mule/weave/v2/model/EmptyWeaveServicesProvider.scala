/*
 * Returns None from each service lookup it defines, including custom lookups by class, and holds
 * no state. The single shared object can therefore back any number of contexts without setup or
 * cleanup. No method has side effects or depends on call order. Callers must treat None as "not
 * provided" and supply their own service.
 */
package org.mule.weave.v2.model

import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.service.WorkingDirectoryService
import org.mule.weave.v2.model.service._
import org.mule.weave.v2.model.service.api.FileSystemService
import org.mule.weave.v2.module.DataFormatExtensionsLoaderService
import org.mule.weave.v2.sdk.WeaveResourceResolver

/**
  * Provides no service, so a ServiceManager built on it uses its defaults everywhere.
  */
object EmptyWeaveServicesProvider extends WeaveServicesProvider {

  /**
   * No class loader or registry is searched. The type parameter is ignored, so any requested
   * class, even one on the class path, gives None.
   */
  override def lookupCustomService[T](service: Class[T]): Option[T] = None

  override def dataFormatService: Option[DataFormatExtensionsLoaderService] = None

  override def settingsService: Option[SettingsService] = None

  override def charsetProviderService: Option[CharsetProviderService] = None

  override def schedulerService: Option[TaskSchedulerService] = None

  override def memoryService: Option[MemoryService] = None

  override def patternService: Option[PatternService] = None

  override def cpuLimitService: Option[CpuLimitService] = None

  override def propsService: Option[RuntimePropertiesService] = None

  override def envService: Option[EnvironmentService] = None

  override def secManagerService: Option[SecurityManagerService] = None

  override def workingDirectoryService: Option[WorkingDirectoryService] = None

  override def weaveResourceResolver: Option[WeaveResourceResolver] = None

  override def resResolverService: Option[UrlSourceProviderResolverService] = None

  override def languageLevelService: Option[LanguageLevelService] = None

  override def notificationService: Option[NotificationService] = None

  override def messageLoggingService: Option[MessageLoggingService] = None

  override def loggingConfigurationService: Option[LoggingConfigurationService] = None

  override def fileSystemService: Option[FileSystemService] = None

  override def componentLanguageLevelService: Option[ComponentLanguageLevelService] = None

  /**
   * If a lookup is added to WeaveServicesProvider, it needs an override returning None here for
   * this object to stay empty.
   */
  override def javaValueConverterService: Option[JavaValueConverterService] = None
}

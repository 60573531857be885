/*
 * ServiceManager hands out the runtime services of the engine, each built lazily on first access
 * and then cached for the life of the instance. Most services are resolved by the same chain: the
 * provider's dedicated Option slot, then the provider's generic custom-service lookup by class,
 * and finally a built-in default. Several defaults are built from other services, so asking for
 * one can force others, for example file system, then working directory, then settings. The
 * security manager also merges in a mutable local manager, and the companion builds instances from
 * custom-service maps or swaps the resource manager.
 */
package org.mule.weave.v2.model

import org.mule.weave.v2.core.io.{MemoryService, PooledDirectMemoryService}
import org.mule.weave.v2.core.io.service.{DefaultFileSystemService, DefaultWorkingDirectoryService, WorkingDirectoryService}
import org.mule.weave.v2.core.telemetry.service.api.TelemetryService
import org.mule.weave.v2.model.service._
import org.mule.weave.v2.model.service.api.FileSystemService
import org.mule.weave.v2.module.{DataFormatExtensionsLoaderService, DefaultDataFormatExtensionsLoaderService}
import org.mule.weave.v2.module.reader.ResourceManager
import org.mule.weave.v2.sdk.{ClassLoaderWeaveResourceResolver, WeaveResourceResolver}

/**
 * With no arguments the default logger, a fresh ResourceManager and an SPI-based provider are
 * used; the provider is the single source of every override below.
 */
class ServiceManager(val logger: LoggingService = DefaultLoggingService,
                     val resource: ResourceManager = ResourceManager(),
                     val serviceProvider: WeaveServicesProvider = new SPIWeaveServicesProvider()) {

  /**
   * Null means no local manager is set, and securityManager then returns the resolved global
   * manager alone.
   */
  private var localSecurityManager: SecurityManagerService = null

  def weaveResourceResolver: WeaveResourceResolver = weaveResourceResolverServiceValue

  def loggingService: LoggingService = logger

  def mathService(): MathService = mathServiceValue

  def resourceResolver: UrlSourceProviderResolverService = resResolverService

  def dataFormatService: DataFormatExtensionsLoaderService = dataFormatServiceValue

  def settingsService: SettingsService = settingsServiceValue

  def environmentService: EnvironmentService = envService

  def charsetProviderService: CharsetProviderService = charsetProviderServiceValue

  def workingDirectoryService: WorkingDirectoryService = workingDirectoryServiceValue

  def telemetryService: Option[TelemetryService] = telemetryServiceValue

  def memoryService: MemoryService = memoryServiceValue

  def patternService: PatternService = patternServiceValue

  def cpuLimitService: CpuLimitService = cpuLimitServiceValue

  def schedulerService: TaskSchedulerService = schedulerServiceValue

  def propertiesService: RuntimePropertiesService = propsService

  def languageLevelService: LanguageLevelService = languageLevelServiceValue

  def notificationService: NotificationService = notificationServiceValue

  def messageLoggingService: MessageLoggingService = messageLoggingServiceValue

  def loggingConfigurationService: LoggingConfigurationService = loggingConfigurationServiceValue

  def fileSystemService: FileSystemService = fileSystemServiceValue

  /**
   * While a local manager is set, each call builds a new composite of the global and local
   * managers, so callers see a change made by setLocalSecurityManager on their next call.
   */
  def securityManager: SecurityManagerService = {
    if (localSecurityManager != null) {
      return new CompositeSecurityMangerService(secManagerService, localSecurityManager)
    }
    secManagerService
  }

  /**
   * Mutates this instance in place and returns it for chaining; every later securityManager call
   * on this instance, from any holder, includes the new manager.
   */
  def setLocalSecurityManager(securityManager: SecurityManagerService): ServiceManager = {
    localSecurityManager = securityManager
    this
  }

  def resourceManager: ResourceManager = resource

  /**
   * Class.cast throws ClassCastException if the provider returns an object that is not a T, and an
   * empty provider result stays None.
   */
  def lookupCustomService[T](service: Class[T]): Option[T] = {
    serviceProvider.lookupCustomService(service).map(service.cast(_))
  }

  /**
   * defaultValue is by-name, so it is evaluated only when the lookup comes back empty.
   */
  def lookupCustomService[T](service: Class[T], defaultValue: => T): T = {
    lookupCustomService(service).getOrElse(defaultValue)
  }

  /**
   * Precedence example: if the provider's propsService slot is None but a custom
   * RuntimePropertiesService is registered, that one is used; if both are empty,
   * JVMSystemPropertiesService is.
   */
  private lazy val propsService: RuntimePropertiesService = {
    serviceProvider.propsService orElse lookupCustomService(classOf[RuntimePropertiesService]) getOrElse JVMSystemPropertiesService
  }

  private lazy val envService: EnvironmentService = {
    serviceProvider.envService orElse lookupCustomService(classOf[EnvironmentService]) getOrElse DefaultEnvironmentService
  }

  private lazy val secManagerService: SecurityManagerService = {
    serviceProvider.secManagerService orElse lookupCustomService(classOf[SecurityManagerService]) getOrElse NoSecurityManagerService
  }

  private lazy val dataFormatServiceValue: DataFormatExtensionsLoaderService = {
    serviceProvider.dataFormatService orElse lookupCustomService(classOf[DataFormatExtensionsLoaderService]) getOrElse DefaultDataFormatExtensionsLoaderService
  }

  /**
   * Unlike the others there is no default here, so the result is None unless a custom
   * TelemetryService is registered.
   */
  private lazy val telemetryServiceValue: Option[TelemetryService] = {
    lookupCustomService(classOf[TelemetryService])
  }

  private lazy val resResolverService: UrlSourceProviderResolverService = {
    serviceProvider.resResolverService orElse lookupCustomService(classOf[UrlSourceProviderResolverService]) getOrElse DefaultUrlSourceProviderResolverService
  }
  private lazy val charsetProviderServiceValue: CharsetProviderService = {
    serviceProvider.charsetProviderService orElse lookupCustomService(classOf[CharsetProviderService]) getOrElse DefaultCharsetProviderService
  }

  /**
   * The default is built from settingsService, so the first access here also resolves and caches
   * the settings service.
   */
  private lazy val workingDirectoryServiceValue: WorkingDirectoryService = {
    serviceProvider.workingDirectoryService orElse lookupCustomService(classOf[WorkingDirectoryService]) getOrElse DefaultWorkingDirectoryService(settingsService)
  }

  /**
   * Like the working directory, the default scheduler takes its configuration from
   * settingsService, which is resolved first if needed.
   */
  private lazy val schedulerServiceValue: TaskSchedulerService = {
    serviceProvider.schedulerService orElse lookupCustomService(classOf[TaskSchedulerService]) getOrElse TaskSchedulerService(settingsService)
  }

  private lazy val weaveResourceResolverServiceValue: WeaveResourceResolver = {
    serviceProvider.weaveResourceResolver orElse lookupCustomService(classOf[WeaveResourceResolver]) getOrElse ClassLoaderWeaveResourceResolver()
  }

  private lazy val settingsServiceValue: SettingsService = {
    serviceProvider.settingsService orElse lookupCustomService(classOf[SettingsService]) getOrElse DefaultSettingsService
  }

  /**
   * The default pooled direct memory service is also configured from settingsService.
   */
  private lazy val memoryServiceValue: MemoryService = {
    serviceProvider.memoryService orElse lookupCustomService(classOf[MemoryService]) getOrElse PooledDirectMemoryService(settingsService)
  }

  /**
   * Only the generic lookup is consulted; there is no provider slot for the math service.
   */
  private lazy val mathServiceValue: MathService = {
    lookupCustomService(classOf[MathService]) getOrElse DefaultMathService
  }

  private lazy val cpuLimitServiceValue: CpuLimitService = {
    serviceProvider.cpuLimitService orElse lookupCustomService(classOf[CpuLimitService]) getOrElse new DefaultCpuLimitService(settingsService)
  }

  private lazy val patternServiceValue: PatternService = {
    serviceProvider.patternService orElse lookupCustomService(classOf[PatternService]) getOrElse DefaultPatternService
  }

  private lazy val languageLevelServiceValue: LanguageLevelService = {
    serviceProvider.languageLevelService orElse lookupCustomService(classOf[LanguageLevelService]) getOrElse DefaultLanguageLevelService
  }

  private lazy val notificationServiceValue: NotificationService = {
    serviceProvider.notificationService orElse lookupCustomService(classOf[NotificationService]) getOrElse LoggingNotificationService
  }
  private lazy val messageLoggingServiceValue: MessageLoggingService = {
    serviceProvider.messageLoggingService orElse lookupCustomService(classOf[MessageLoggingService]) getOrElse DefaultMessageLoggingService
  }

  private lazy val loggingConfigurationServiceValue: LoggingConfigurationService = {
    serviceProvider.loggingConfigurationService orElse lookupCustomService(classOf[LoggingConfigurationService]) getOrElse DefaultLoggingConfigurationService
  }

  /**
   * Resolving the default forces workingDirectoryService, which in turn may force settingsService.
   */
  private lazy val fileSystemServiceValue: FileSystemService = {
    serviceProvider.fileSystemService orElse lookupCustomService(classOf[FileSystemService]) getOrElse DefaultFileSystemService(workingDirectoryService)
  }
}

object ServiceManager {

  /**
   * Builds a fresh instance, so every lazy service is resolved again and any local security
   * manager set on the old instance is not carried over.
   */
  def withResourceManager(resourceManager: ResourceManager, serviceManager: ServiceManager): ServiceManager = {
    new ServiceManager(serviceManager.loggingService, resourceManager, serviceManager.serviceProvider);
  }

  def apply(wsp: WeaveServicesProvider): ServiceManager = new ServiceManager(serviceProvider = wsp)

  def apply(): ServiceManager = new ServiceManager()

  def apply(logger: LoggingService): ServiceManager = new ServiceManager(logger)

  /**
   * Only the given map supplies overrides here; no SPI provider is involved, so unmapped services
   * fall through to the defaults.
   */
  def apply(logger: LoggingService, customServices: Map[Class[_], _]): ServiceManager = new ServiceManager(logger, serviceProvider = new UserDefinedServicesProvider(customServices))

  /**
   * Wraps the map's provider together with an SPI provider, so services found through SPI can also
   * apply when the map lacks them.
   */
  def apply(customServices: Map[Class[_], _]): ServiceManager = new ServiceManager(
    serviceProvider = WeaveServicesProvider(
      UserDefinedServicesProvider(customServices),
      new SPIWeaveServicesProvider()))

  def apply(logger: LoggingService, resource: ResourceManager, serviceProvider: WeaveServicesProvider): ServiceManager = new ServiceManager(logger, resource, serviceProvider)

}

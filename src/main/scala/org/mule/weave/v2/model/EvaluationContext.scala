/*
 * Holds the services and resources of one evaluation, and the providers that look those services
 * up by class. An EvaluationContext reaches its resources through its ServiceManager's resource
 * manager. It counts async executions, and only the close that takes that count below zero
 * releases the resources. WeaveServicesProvider exposes each service as an Option:
 * UserDefinedServicesProvider reads them from a class-keyed map, and SPIWeaveServicesProvider
 * reads them from ServiceRegistration entries that DefaultServiceProvider loads once through the
 * runtime service provider. CompositeWeaveServicesProvider stacks two providers so the first one's
 * services win.
 */
package org.mule.weave.v2.model

import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger

import org.mule.weave.v2.core.env.WeaveRuntime
import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.service.WorkingDirectoryService
import org.mule.weave.v2.model.service.CharsetProviderService
import org.mule.weave.v2.model.service.ComponentLanguageLevelService
import org.mule.weave.v2.model.service.CpuLimitService
import org.mule.weave.v2.model.service.EnvironmentService
import org.mule.weave.v2.model.service.JavaValueConverterService
import org.mule.weave.v2.model.service.LanguageLevelService
import org.mule.weave.v2.model.service.LoggingConfigurationService
import org.mule.weave.v2.model.service.MessageLoggingService
import org.mule.weave.v2.model.service.NotificationService
import org.mule.weave.v2.model.service.NullLoggingService
import org.mule.weave.v2.model.service.PatternService
import org.mule.weave.v2.model.service.RuntimePropertiesService
import org.mule.weave.v2.model.service.RuntimeSettings
import org.mule.weave.v2.model.service.SecurityManagerService
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.model.service.SimpleSettingsService
import org.mule.weave.v2.model.service.TaskSchedulerService
import org.mule.weave.v2.model.service.UrlSourceProviderResolverService
import org.mule.weave.v2.model.service.api.FileSystemService
import org.mule.weave.v2.module.DataFormatExtensionsLoaderService
import org.mule.weave.v2.module.reader.ResourceManager
import org.mule.weave.v2.sdk.WeaveResourceResolver

/**
  * Services of an evaluation
  */
trait EvaluationContext extends AutoCloseable {

  /**
   * Hands the closeable to the current service manager's resource manager so it is closed together
   * with the context's resources, then returns the same instance so the call can wrap a
   * constructor inline.
   */
  def registerCloseable[T <: AutoCloseable](closeable: T): T = {
    this.serviceManager.resourceManager.registerCloseable(closeable)
    closeable
  }

  def serviceManager: ServiceManager

  /**
   * Starting value of the async counter. With the default 0, one close releases resources; with a
   * starting value of n, n + 1 closes are needed.
   */
  def initialNestedExecutionCount(): Int = 0

  /**
   * AtomicInteger so that increments and decrements from concurrent executions are not lost.
   */
  private val _asyncExecutionCount = new AtomicInteger(initialNestedExecutionCount())

  def asyncExecutionCount(): Int = this._asyncExecutionCount.get()

  /**
   * Each call raises the count by one, so it must be matched by one extra close before resources
   * are released.
   */
  def newAsyncExecution(): Unit = this._asyncExecutionCount.getAndIncrement()

  /**
   * Releases the resource manager only when the decrement lands at -1 or below. For example,
   * starting at 0, newAsyncExecution makes the count 1; the first close leaves 0 and keeps
   * resources open, and the second reaches -1 and closes them. Any later close goes lower still
   * and calls resourceManager.close again.
   */
  override def close(): Unit = {
    if (_asyncExecutionCount.decrementAndGet() <= -1) {
      this.serviceManager.resourceManager.close()
    }
  }
}

object EvaluationContext {

  /**
   * Builds a DefaultEvaluationContext with a fresh ServiceManager and a starting count of 0.
   */
  def apply(): EvaluationContext = {
    DefaultEvaluationContext()
  }

  /**
    * Creates a new Evaluation Context where scripts are dumped on error
    *
    * @return new Evaluation Context
    */
  def dumpOnErrorCtx(): EvaluationContext = {
    // The system properties act as defaults here, so lookups fall back to them, while setProperty
    // writes only to this object and leaves the JVM-wide properties untouched.
    val properties = new Properties(System.getProperties)
    properties.setProperty(RuntimeSettings.ENABLE_DUMP, true.toString)
    // The map holds only the settings service, keyed by its class and wrapping the dump-enabled
    // properties.
    val services: Map[Class[_], Any] = Map(classOf[SettingsService] -> SimpleSettingsService(properties))
    EvaluationContext(ServiceManager(services))
  }

  def apply(serviceManager: ServiceManager): EvaluationContext = {
    DefaultEvaluationContext(serviceManager)
  }
}

/**
 * The case class parameters supply the abstract serviceManager and override the counter's starting
 * value with a val.
 */
case class DefaultEvaluationContext(val serviceManager: ServiceManager = new ServiceManager(),
                                    override val initialNestedExecutionCount: Int = 0) extends EvaluationContext

/**
 * A single shared object, so its async counter and the EmptyServiceManager resource manager are
 * shared by all users; one close already drops the count to -1 and closes that shared resource
 * manager.
 */
object DummyEvaluationContext extends DefaultEvaluationContext(serviceManager = EmptyServiceManager)

/**
 * Each accessor returns None when this provider has no implementation, which lets
 * CompositeWeaveServicesProvider fall through to another provider.
 */
trait WeaveServicesProvider {

  /**
   * Looks up a service by its class, including services that have no dedicated accessor below.
   */
  def lookupCustomService[T](service: Class[T]): Option[T]

  def dataFormatService: Option[DataFormatExtensionsLoaderService]

  def settingsService: Option[SettingsService]

  def charsetProviderService: Option[CharsetProviderService]

  def schedulerService: Option[TaskSchedulerService]

  def memoryService: Option[MemoryService]

  def patternService: Option[PatternService]

  def cpuLimitService: Option[CpuLimitService]

  def propsService: Option[RuntimePropertiesService]

  def envService: Option[EnvironmentService]

  def secManagerService: Option[SecurityManagerService]

  def workingDirectoryService: Option[WorkingDirectoryService]

  def weaveResourceResolver: Option[WeaveResourceResolver]

  def resResolverService: Option[UrlSourceProviderResolverService]

  def languageLevelService: Option[LanguageLevelService]

  def notificationService: Option[NotificationService]

  def messageLoggingService: Option[MessageLoggingService]

  def loggingConfigurationService: Option[LoggingConfigurationService]

  def fileSystemService: Option[FileSystemService]

  def componentLanguageLevelService: Option[ComponentLanguageLevelService]

  def javaValueConverterService: Option[JavaValueConverterService]

}

object WeaveServicesProvider {
  /**
   * The first argument takes precedence: each lookup asks parent, and asks child only when parent
   * returns None.
   */
  def apply(parent: WeaveServicesProvider, child: WeaveServicesProvider): WeaveServicesProvider = {
    new CompositeWeaveServicesProvider(parent, child)
  }

  def apply(customService: Map[Class[_], _]): WeaveServicesProvider = UserDefinedServicesProvider(customService)
}

/**
 * Keys must be the exact Class objects the accessors ask for. An implementation stored under its
 * concrete class is not found by a lookup for its interface.
 */
class UserDefinedServicesProvider(customService: Map[Class[_], _]) extends WeaveServicesProvider {

  override def lookupCustomService[T](service: Class[T]): Option[T] = {
    lookupService(service)
  }

  override def dataFormatService: Option[DataFormatExtensionsLoaderService] = lookupService(classOf[DataFormatExtensionsLoaderService])

  override def settingsService: Option[SettingsService] = lookupService(classOf[SettingsService])

  override def charsetProviderService: Option[CharsetProviderService] = lookupService(classOf[CharsetProviderService])

  override def schedulerService: Option[TaskSchedulerService] = lookupService(classOf[TaskSchedulerService])

  override def memoryService: Option[MemoryService] = lookupService(classOf[MemoryService])

  override def patternService: Option[PatternService] = lookupService(classOf[PatternService])

  override def cpuLimitService: Option[CpuLimitService] = lookupService(classOf[CpuLimitService])

  override def propsService: Option[RuntimePropertiesService] = lookupService(classOf[RuntimePropertiesService])

  override def envService: Option[EnvironmentService] = lookupService(classOf[EnvironmentService])

  override def secManagerService: Option[SecurityManagerService] = lookupService(classOf[SecurityManagerService])

  override def workingDirectoryService: Option[WorkingDirectoryService] = lookupService(classOf[WorkingDirectoryService])

  override def weaveResourceResolver: Option[WeaveResourceResolver] = lookupService(classOf[WeaveResourceResolver])

  override def resResolverService: Option[UrlSourceProviderResolverService] = lookupService(classOf[UrlSourceProviderResolverService])

  override def languageLevelService: Option[LanguageLevelService] = lookupService(classOf[LanguageLevelService])

  override def notificationService: Option[NotificationService] = lookupService(classOf[NotificationService])

  override def messageLoggingService: Option[MessageLoggingService] = lookupService(classOf[MessageLoggingService])

  override def loggingConfigurationService: Option[LoggingConfigurationService] = lookupService(classOf[LoggingConfigurationService])

  override def fileSystemService: Option[FileSystemService] = lookupService(classOf[FileSystemService])

  override def componentLanguageLevelService: Option[ComponentLanguageLevelService] = lookupService(classOf[ComponentLanguageLevelService])

  override def javaValueConverterService: Option[JavaValueConverterService] = lookupService(classOf[JavaValueConverterService])

  /**
   * Map.get returns None for an absent key. The cast to Option[T] is unchecked because of erasure,
   * so a stored value that is not a T fails only where the caller uses it.
   */
  private def lookupService[T](service: Class[T]): Option[T] = {
    customService.get(service).asInstanceOf[Option[T]]
  }

}

object UserDefinedServicesProvider {
  def apply(customService: Map[Class[_], _]): UserDefinedServicesProvider = new UserDefinedServicesProvider(customService)
}

/**
 * Serves only the implementations declared by ServiceRegistration entries found by the runtime
 * service provider.
 */
class SPIWeaveServicesProvider extends WeaveServicesProvider {

  /**
   * Built on the first lookup from the pairs DefaultServiceProvider caches, keyed by each
   * registration's service class, with its implementation read once here. When two registrations
   * name the same class, toMap keeps the later one.
   */
  private lazy val defaultService = DefaultServiceProvider.getDefaultService.map(v => (v._1, v._2.implementation): (Class[_], Any)).toMap

  override def lookupCustomService[T](service: Class[T]): Option[T] = {
    lookupService(service)
  }

  override def dataFormatService: Option[DataFormatExtensionsLoaderService] = lookupService(classOf[DataFormatExtensionsLoaderService])

  override def settingsService: Option[SettingsService] = lookupService(classOf[SettingsService])

  override def charsetProviderService: Option[CharsetProviderService] = lookupService(classOf[CharsetProviderService])

  override def schedulerService: Option[TaskSchedulerService] = lookupService(classOf[TaskSchedulerService])

  override def memoryService: Option[MemoryService] = lookupService(classOf[MemoryService])

  override def patternService: Option[PatternService] = lookupService(classOf[PatternService])

  override def cpuLimitService: Option[CpuLimitService] = lookupService(classOf[CpuLimitService])

  override def propsService: Option[RuntimePropertiesService] = lookupService(classOf[RuntimePropertiesService])

  override def envService: Option[EnvironmentService] = lookupService(classOf[EnvironmentService])

  override def secManagerService: Option[SecurityManagerService] = lookupService(classOf[SecurityManagerService])

  override def workingDirectoryService: Option[WorkingDirectoryService] = lookupService(classOf[WorkingDirectoryService])

  override def weaveResourceResolver: Option[WeaveResourceResolver] = lookupService(classOf[WeaveResourceResolver])

  override def resResolverService: Option[UrlSourceProviderResolverService] = lookupService(classOf[UrlSourceProviderResolverService])

  override def languageLevelService: Option[LanguageLevelService] = lookupService(classOf[LanguageLevelService])

  override def notificationService: Option[NotificationService] = lookupService(classOf[NotificationService])

  override def messageLoggingService: Option[MessageLoggingService] = lookupService(classOf[MessageLoggingService])

  override def loggingConfigurationService: Option[LoggingConfigurationService] = lookupService(classOf[LoggingConfigurationService])

  override def fileSystemService: Option[FileSystemService] = lookupService(classOf[FileSystemService])

  override def componentLanguageLevelService: Option[ComponentLanguageLevelService] = lookupService(classOf[ComponentLanguageLevelService])

  override def javaValueConverterService: Option[JavaValueConverterService] = lookupService(classOf[JavaValueConverterService])

  /**
   * Uses the same unchecked cast as the user-defined provider; a class with no registration yields
   * None.
   */
  private def lookupService[T](service: Class[T]): Option[T] = {
    defaultService.get(service).asInstanceOf[Option[T]]
  }
}

/**
 * Each accessor tries first. Because Option.orElse takes its argument by name, default is queried
 * only when first returns None, so default's lookup never runs for a service that first supplies.
 */
class CompositeWeaveServicesProvider(first: WeaveServicesProvider, default: WeaveServicesProvider) extends WeaveServicesProvider {

  override def workingDirectoryService: Option[WorkingDirectoryService] = first.workingDirectoryService.orElse(default.workingDirectoryService)

  override def weaveResourceResolver: Option[WeaveResourceResolver] = first.weaveResourceResolver.orElse(default.weaveResourceResolver)

  override def resResolverService: Option[UrlSourceProviderResolverService] = first.resResolverService.orElse(default.resResolverService)

  override def dataFormatService: Option[DataFormatExtensionsLoaderService] = first.dataFormatService.orElse(default.dataFormatService)

  override def charsetProviderService: Option[CharsetProviderService] = first.charsetProviderService.orElse(default.charsetProviderService)

  override def schedulerService: Option[TaskSchedulerService] = first.schedulerService.orElse(default.schedulerService)

  /**
   * Custom lookups stack the same way, so a class key present in both providers resolves to
   * first's instance.
   */
  override def lookupCustomService[T](service: Class[T]): Option[T] = first.lookupCustomService[T](service).orElse(default.lookupCustomService(service))

  override def memoryService: Option[MemoryService] = first.memoryService.orElse(default.memoryService)

  override def cpuLimitService: Option[CpuLimitService] = first.cpuLimitService.orElse(default.cpuLimitService)

  override def propsService: Option[RuntimePropertiesService] = first.propsService.orElse(default.propsService)

  override def envService: Option[EnvironmentService] = first.envService.orElse(default.envService)

  override def secManagerService: Option[SecurityManagerService] = first.secManagerService.orElse(default.secManagerService)

  override def settingsService: Option[SettingsService] = first.settingsService.orElse(default.settingsService)

  override def patternService: Option[PatternService] = first.patternService.orElse(default.patternService)

  override def languageLevelService: Option[LanguageLevelService] = first.languageLevelService.orElse(default.languageLevelService)

  override def notificationService: Option[NotificationService] = first.notificationService.orElse(default.notificationService)

  override def messageLoggingService: Option[MessageLoggingService] = first.messageLoggingService.orElse(default.messageLoggingService)

  override def loggingConfigurationService: Option[LoggingConfigurationService] = first.loggingConfigurationService.orElse(default.loggingConfigurationService)

  override def fileSystemService: Option[FileSystemService] = first.fileSystemService.orElse(default.fileSystemService)

  override def componentLanguageLevelService: Option[ComponentLanguageLevelService] = first.componentLanguageLevelService.orElse(default.componentLanguageLevelService)

  override def javaValueConverterService: Option[JavaValueConverterService] = first.javaValueConverterService.orElse(default.javaValueConverterService)

}

/**
 * Service manager with NullLoggingService, a ResourceManager created once for this object, and
 * EmptyWeaveServicesProvider; DummyEvaluationContext is built on it.
 */
object EmptyServiceManager extends ServiceManager(NullLoggingService, ResourceManager(), EmptyWeaveServicesProvider)

object DefaultServiceProvider {

  /**
   * Lazy, so the runtime service provider is queried once on first use, and the resulting pairs
   * are reused by all SPIWeaveServicesProvider instances. Each pair keys a registration by the
   * service class it declares.
   */
  private lazy val serviceLoader: Seq[(Class[_], ServiceRegistration[_])] = {
    val runtime = WeaveRuntime.getServiceProvider
    runtime.serviceImplementations(classOf[ServiceRegistration[_]]).map { registration =>
      (registration.service, registration)
    }
  }

  /**
   * Returns the cached sequence, so repeated calls do not reload registrations.
   */
  def getDefaultService: Seq[(Class[_], ServiceRegistration[_])] = serviceLoader

}

/**
  * Registers a default service implementation of the Weave Runtime
  *
  * @tparam T the service type
  */

trait ServiceRegistration[T] {

  /**
   * Class used as the lookup key in SPIWeaveServicesProvider's map; it must match the class the
   * caller asks for.
   */
  def service: Class[T]

  /**
   * Instance returned for that key; it is read once, when an SPI provider builds its map.
   */
  def implementation: T

}

package org.mule.weave.v2.core.env

/**
  * The environment the runtime runs in.
  */
object WeaveRuntime {

  /**
   * Looks in the class loader that loaded the runtime.
   */
  @volatile
  private var serviceProvider: ServiceProvider = new ServiceLoaderServiceProvider(getClass.getClassLoader)

  def getServiceProvider: ServiceProvider = serviceProvider

  /**
   * Replaces the provider, for example with a StaticServiceProvider. Lookups that have already
   * cached their result, such as the default services, keep it, so call this before the first context.
   */
  def setServiceProvider(provider: ServiceProvider): Unit = {
    serviceProvider = provider
  }
}

package org.mule.weave.v2.core.env

import java.util.ServiceLoader

import scala.collection.JavaConverters._

/**
  * Finds the implementations of a service available to the runtime.
  */
trait ServiceProvider {

  def serviceImplementations[T](service: Class[T]): Seq[T]

}

/**
  * Finds implementations through java.util.ServiceLoader, that is the classes named in the
  * META-INF/services files of the class loader.
  *
  * @param classLoader the class loader to look in
  */
class ServiceLoaderServiceProvider(classLoader: ClassLoader) extends ServiceProvider {

  /**
   * Each call loads and instantiates the implementations again.
   */
  override def serviceImplementations[T](service: Class[T]): Seq[T] = {
    ServiceLoader.load(service, classLoader).iterator().asScala.toList
  }
}

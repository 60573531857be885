package org.mule.weave.v2.sdk

import java.io.InputStream
import java.nio.charset.StandardCharsets

import scala.io.Source

/**
  * A resource found by a resolver: where it is and what it holds.
  *
  * @param url     where the resource was found
  * @param content the text of the resource
  */
case class WeaveResource(url: String, content: String)

/**
  * Resolves the resources, such as modules, that scripts refer to by path.
  */
trait WeaveResourceResolver {

  /**
   * The resource at the given path, for example "dw/core/Strings.dwl", or None if there is none.
   */
  def resolvePath(path: String): Option[WeaveResource]

}

/**
  * Resolves paths as resources of a class loader, read as UTF-8.
  *
  * @param classLoader the class loader, by default the context class loader at each lookup
  */
class ClassLoaderWeaveResourceResolver(classLoader: () => ClassLoader) extends WeaveResourceResolver {

  override def resolvePath(path: String): Option[WeaveResource] = {
    val resourcePath = path.stripPrefix("/")
    val loader = Option(classLoader()).getOrElse(getClass.getClassLoader)
    Option(loader.getResource(resourcePath)).map { url =>
      val stream: InputStream = url.openStream()
      try {
        WeaveResource(url.toExternalForm, Source.fromInputStream(stream, StandardCharsets.UTF_8.name()).mkString)
      } finally {
        stream.close()
      }
    }
  }
}

object ClassLoaderWeaveResourceResolver {

  def apply(): ClassLoaderWeaveResourceResolver = new ClassLoaderWeaveResourceResolver(() => Thread.currentThread().getContextClassLoader)
}

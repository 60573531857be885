package org.mule.weave.v2.model.service

import java.nio.charset.Charset

import org.mule.weave.v2.core.exception.InvalidLocationException
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.parser.location.LocationCapable

object ClasspathProtocolHandler extends ReadFunctionProtocolHandler {

  override def createSourceProvider(url: String, locatable: LocationCapable, charset: Charset): SourceProvider = {
    val uri = url.stripPrefix("classpath://")
    val wellFormedUri = if (uri.startsWith("/")) {
      uri.substring(1)
    } else {
      uri
    }
    // If both loaders return null, the last orElse throws, so get below never sees None. The
    // exception reports the path before its slash is stripped.
    val resourceAsStream = Option(getClass.getClassLoader.getResourceAsStream(wellFormedUri)).
      orElse(Option(Thread.currentThread().getContextClassLoader.getResourceAsStream(wellFormedUri))).
      orElse(
        throw new InvalidLocationException(locatable.location(), uri)
      )

    SourceProvider(resourceAsStream.get, charset)
  }

  override def handles(url: String): Boolean = {
    url.startsWith("classpath://")
  }
}

package org.mule.weave.v2.model.service

import java.nio.charset.Charset

import org.mule.weave.v2.core.exception.InvalidUrlException
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.parser.location.LocationCapable

/**
  * Turns a URL into the source it points at.
  */
trait UrlSourceProviderResolverService {

  def resolveResource(url: String, locatable: LocationCapable, charset: Charset): SourceProvider

}

/**
  * Resolves a URL with the first handler, in list order, that handles it; when none does it throws
  * InvalidUrlException.
  */
class ProtocolUrlSourceProviderResolverService(handlers: Seq[ReadFunctionProtocolHandler]) extends UrlSourceProviderResolverService {

  override def resolveResource(url: String, locatable: LocationCapable, charset: Charset): SourceProvider = {
    handlers.find(_.handles(url)) match {
      case Some(handler) => handler.createSourceProvider(url, locatable, charset)
      case None => throw new InvalidUrlException(locatable.location(), url)
    }
  }
}

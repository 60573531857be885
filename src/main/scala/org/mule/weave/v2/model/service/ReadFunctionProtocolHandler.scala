package org.mule.weave.v2.model.service

import java.nio.charset.Charset

import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.parser.location.LocationCapable

/**
  * Turns the URLs of one protocol into the source they point at.
  */
trait ReadFunctionProtocolHandler {

  /**
   * True if this handler reads the given URL.
   */
  def handles(url: String): Boolean

  /**
   * The source at the URL; the locatable tells where an error is reported.
   */
  def createSourceProvider(url: String, locatable: LocationCapable, charset: Charset): SourceProvider
}

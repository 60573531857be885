/*
 * Reads a source from any string that java.net.URL accepts by opening the URL's stream. handles
 * checks only parsing, so opening the stream can still fail.
 */
package org.mule.weave.v2.model.service

import java.net.URL
import java.nio.charset.Charset

import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.parser.location.LocationCapable

import scala.util.Try

object UrlProtocolHandler extends ReadFunctionProtocolHandler {
  override def createSourceProvider(url: String, locatable: LocationCapable, charset: Charset): SourceProvider = {
    val inputStream = new URL(url).openStream()
    SourceProvider(inputStream, charset)
  }

  override def handles(url: String): Boolean = Try(new URL(url)).isSuccess
}

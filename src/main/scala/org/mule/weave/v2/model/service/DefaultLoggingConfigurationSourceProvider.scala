/*
 * Resolves a logging configuration resource into a SourceProvider whose MIME type is inferred from
 * the resource's extension; a resource that cannot be resolved yields an empty Optional instead of
 * an error.
 */
package org.mule.weave.v2.model.service

import java.nio.charset.Charset
import java.util.Optional

import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.service.api.LoggingConfigurationSourceProvider
import org.mule.weave.v2.module.DataFormatManager
import org.mule.weave.v2.module.reader.SourceProvider

class DefaultLoggingConfigurationSourceProvider(resource: String) extends LoggingConfigurationSourceProvider {

  override def sourceProvider(resourceResolver: UrlSourceProviderResolverService): Optional[SourceProvider] = {
    try {
      val provider = resourceResolver.resolveResource(resource, UnknownLocationCapable, Charset.defaultCharset())
      Optional.of(SourceProvider(provider.underling, provider.charset, mimeType()))
    } catch {
      case e: Exception => Optional.empty[SourceProvider]()
    }
  }

  private def mimeType() = {
    implicit val context = org.mule.weave.v2.model.DefaultEvaluationContext()
    val supportedExtensions = List(".dwl", ".json", ".yaml", ".yml")
    // Takes the lowercased text after the last dot, so "log-config.DWL" gives ".dwl"; a name
    // without a dot yields itself, e.g. "config" gives ".config", which the filter then drops.
    val maybeExtension = resource.split("\\.").lastOption.map(x => s".${x.toLowerCase()}").filter(supportedExtensions.contains(_))
    maybeExtension match {
      case Some(ext) =>
        DataFormatManager.byExtension(ext).map(_.defaultMimeType())
      case None =>
        None
    }
  }
}

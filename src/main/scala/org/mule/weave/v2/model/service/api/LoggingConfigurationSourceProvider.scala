package org.mule.weave.v2.model.service.api

import org.mule.weave.v2.model.service.UrlSourceProviderResolverService
import org.mule.weave.v2.module.reader.SourceProvider

import java.util.Optional

/**
 * Service used to return the log configuration SourceProvider.
 */
trait LoggingConfigurationSourceProvider {

  /**
   * Return the custom logging configuration SourceProvider.
   * @param resourceResolver service used to resolver a url into a SourceProvider.
   * @return custom configuration SourceProvider.
   */
  def sourceProvider(resourceResolver: UrlSourceProviderResolverService): Optional[SourceProvider]

}

package org.mule.weave.v2.model.service

/**
  * Default implementation
  */
object DefaultUrlSourceProviderResolverService extends ProtocolUrlSourceProviderResolverService(List(ClasspathProtocolHandler, UrlProtocolHandler))

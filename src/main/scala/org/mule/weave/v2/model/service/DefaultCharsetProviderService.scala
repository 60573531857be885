/*
 * Supplies the default charset by delegating to CharsetUtil.defaultCharset on every call.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.util.CharsetUtil

/**
  * Provides UTF-8.
  */
object DefaultCharsetProviderService extends CharsetProviderService {
  override def defaultCharset(): Charset = CharsetUtil.defaultCharset
}

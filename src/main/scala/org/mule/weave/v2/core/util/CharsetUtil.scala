/*
 * Exposes a shared UTF-8 Charset, looked up by name once when the object initializes.
 */
package org.mule.weave.v2.core.util

import java.nio.charset.Charset

object CharsetUtil {
  val defaultCharset: Charset = Charset.forName("UTF-8")
}

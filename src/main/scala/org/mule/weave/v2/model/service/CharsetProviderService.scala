/*
 * Supplies a default charset, with Charset aliasing java.nio.charset.Charset for implementers.
 */
package org.mule.weave.v2.model.service

trait CharsetProviderService {

  type Charset = java.nio.charset.Charset

  def defaultCharset(): Charset

}

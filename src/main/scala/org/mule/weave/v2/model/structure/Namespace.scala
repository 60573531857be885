/*
 * An XML namespace as a prefix and URI pair, with equality and hashing both defined over both
 * fields.
 */
package org.mule.weave.v2.model.structure

/**
  * Defines a XML namespace
  */
case class Namespace(prefix: String, uri: String) {

  override def equals(obj: scala.Any): Boolean = {
    obj match {
      case Namespace(prefix, uri) => this.prefix.equals(prefix) && this.uri.equals(uri)
      case _ => false
    }
  }

  override def hashCode(): Int = {
    var result: Int = -1
    result = 37 * result + prefix.hashCode()
    result = 37 * result + uri.hashCode()
    result
  }
}

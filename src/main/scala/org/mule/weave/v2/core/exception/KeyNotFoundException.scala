/*
 * Runtime error for a lookup of a qualified key that is absent.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.parser.location.{Location, LocationCapable}

class KeyNotFoundException(locationCapable: LocationCapable, val key: QualifiedName) extends RuntimeException with ExecutionException {
  /**
   * Reads the location from the wrapped object on each call instead of storing it.
   */
  override def location: Location = locationCapable.location

  override def message: String = {
    val buffer = new StringBuffer
    buffer.append("There is no key named '")
    // A key with namespace prefix ns and name id gives 'ns#id'; with no namespace, only 'id'.
    key.namespace match {
      case Some(ns) => buffer.append(s"${ns.prefix}#")
      case None =>
    }
    buffer.append(key.name)
    buffer.append("'")
    buffer.toString
  }
}

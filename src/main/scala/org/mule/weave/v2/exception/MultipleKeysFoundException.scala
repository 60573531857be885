package org.mule.weave.v2.exception

import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.parser.location.Location

class MultipleKeysFoundException(override val location: Location, val key: QualifiedName) extends RuntimeException with ExecutionException {
  override def message: String = {
    val buffer = new StringBuffer
    buffer.append("There is more than one key named '")
    // Same key format as KeyNotFoundException: prefix#name when namespaced, otherwise the bare
    // name.
    key.namespace match {
      case Some(ns) => buffer.append(s"${ns.prefix}#")
      case None =>
    }
    buffer.append(key.name)
    buffer.append("'")
    buffer.toString
  }
}

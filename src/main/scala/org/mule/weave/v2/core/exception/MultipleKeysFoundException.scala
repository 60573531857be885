/*
 * An execution error for a lookup where more than one key matches the same qualified name.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.parser.location.Location

class MultipleKeysFoundException(override val location: Location, val key: QualifiedName) extends RuntimeException with ExecutionException {

  override def message: String = {
    val buffer = new StringBuffer()
    buffer.append("There is more than one key named '")
    // A namespaced key prints as prefix#name, so prefix ns with name a gives 'ns#a'; without a
    // namespace only 'a' appears.
    key.namespace match {
      case Some(ns) =>
        buffer.append(ns.prefix + "#")
      case _ =>
    }
    buffer.append(key.name)
    buffer.append("'")
    buffer.toString

  }
}

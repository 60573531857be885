/*
 * Runtime error for an absent configuration property; it takes no location and mixes in
 * EmptyLocationCapable instead.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.capabilities.EmptyLocationCapable

class MissingOptionException(optionName: String) extends RuntimeException with ExecutionException with EmptyLocationCapable {
  override def message: String = s"'$optionName' configuration property is missing."
}

package org.mule.weave.v2.model.capabilities

import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * Takes its location from another location holder, read on every call.
 */
trait DelegateLocationCapable extends LocationCapable {

  def delegate: LocationCapable

  override def location(): Location = delegate.location()
}

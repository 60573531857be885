package org.mule.weave.v2.model.capabilities

import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.parser.location.UnknownLocation

/**
 * Mixed into values and functions that have no source location of their own.
 */
trait EmptyLocationCapable extends LocationCapable {
  override def location(): Location = UnknownLocation
}

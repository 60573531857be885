package org.mule.weave.v2.model.capabilities

import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.parser.location.UnknownLocation

/**
 * Shared location holder for values that come from no source.
 */
object UnknownLocationCapable extends LocationCapable {
  override def location(): Location = UnknownLocation
}

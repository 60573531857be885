package org.mule.weave.v2.model.capabilities

import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.parser.location.UnknownLocation

/**
 * A location that can be set after construction, for example once a built-in function is bound to
 * the place that uses it. It is UnknownLocation until set.
 */
trait UpdateLocationCapable extends LocationCapable {

  private var currentLocation: Location = UnknownLocation

  def updateLocation(location: Location): Unit = {
    currentLocation = location
  }

  override def location(): Location = currentLocation
}

/*
 * Runtime error for a strict selection over null; its location is fetched from the wrapped
 * LocationCapable on each access.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.{Location, LocationCapable}

class StrictSelectionOverNullSelection(locationCapable: LocationCapable) extends RuntimeException with ExecutionException {

  override def location: Location = locationCapable.location()

  override def message: String = "Strict selection over null value."
}

package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
 * Raised when a source object cannot be read as the given mime type; no script location is known.
 */
class InvalidDataSourceForMimeType(mimeType: String, source: AnyRef) extends RuntimeException with ExecutionException {
  override def location: Location = UnknownLocation

  override def message: String = {
    val sourceType = if (source == null) "null" else source.getClass.getName
    s"Unable to read a `$sourceType` as `$mimeType`."
  }
}

/*
 * Runtime error for an absent required setting; its message names the setting and its type, e.g.
 * Missing required String setting `x`.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class MissingRequiredSettingException(propertyName: String, propertyType: String, val location: Location) extends RuntimeException with ExecutionException {
  override def message: String = s"Missing required $propertyType setting `$propertyName`."
}

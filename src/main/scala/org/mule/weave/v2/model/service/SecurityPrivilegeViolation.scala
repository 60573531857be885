/*
 * Exception thrown when a runtime privilege is refused. It reports the privilege's name and the
 * source location, which is UnknownLocation when none is given.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

class SecurityPrivilegeViolation(privilege: WeaveRuntimePrivilege,
                                 override val location: Location = UnknownLocation) extends RuntimeException with ExecutionException {
  override def message: String = {
    s"The given required privilege: `${privilege.name}` was not being granted for this execution."
  }
}

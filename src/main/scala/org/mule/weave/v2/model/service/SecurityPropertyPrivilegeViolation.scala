/*
 * Exception for a reader property that needs the ROOT_ACCESS privilege when that privilege is
 * refused. It keeps the property name public and defaults its location to UnknownLocation.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

class SecurityPropertyPrivilegeViolation(val readerPropertyName: String,
                                         override val location: Location = UnknownLocation) extends RuntimeException with ExecutionException {
  override def message: String = {
    s"The given reader property `${readerPropertyName}` requires: `${WeaveRuntimePrivilege.ROOT_ACCESS.name}` privilege that was not being granted for this execution."
  }
}

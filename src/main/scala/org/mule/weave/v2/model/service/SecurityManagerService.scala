/*
 * Grants or refuses runtime privileges by walking up a privilege's parent chain, and guards
 * actions behind that check. Implementers answer for a single privilege through doSupports.
 * supports asks about the given privilege first and then about each ancestor, so a grant on any
 * ancestor covers its descendants.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.Location

/**
  * Security manager interface
  */
trait SecurityManagerService {

  protected def doSupports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean

  /**
   * Both location and callback are by-name. The callback runs only when the privilege is granted,
   * and the location is computed only to build the violation thrown on refusal.
   */
  def executeWith[T](permission: WeaveRuntimePrivilege, args: Array[Value[_]], location: => Location)(callback: => T): T = {
    if (supports(permission, args)) {
      callback
    } else {
      throw new SecurityPrivilegeViolation(permission, location)
    }
  }

  /**
    * Probes with the security manager if the current code execution supports the privilege.
    * If the security manager does not support it, it will travel every parent privilege to evaluate if
    * the parent privilege is supported.
    *
    * @param privilege the privilege that wants to be exercised
    * @param args      the contextual argument of the system at that point in time.
    * @return if the privilege should be granted or denied
    */
  def supports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = {
    var supported = doSupports(privilege, args)
    if (!supported) {
      var maybeParentPrivilege = privilege.parent
      while (!supported && maybeParentPrivilege.isDefined) {
        val parentPrivilege = maybeParentPrivilege.get
        supported = doSupports(parentPrivilege, args)
        maybeParentPrivilege = parentPrivilege.parent
      }
    }
    supported
  }
}

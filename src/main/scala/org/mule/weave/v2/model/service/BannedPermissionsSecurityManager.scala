/*
 * Allows every runtime privilege except those in the given array, so an empty array allows all of
 * them.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.values.Value

class BannedPermissionsSecurityManager(permissions: Array[WeaveRuntimePrivilege]) extends SecurityManagerService {
  override protected def doSupports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = {
    !permissions.contains(privilege)
  }

  override def supports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = {
    doSupports(privilege, args) && privilege.parent.forall(supports(_, args))
  }
}

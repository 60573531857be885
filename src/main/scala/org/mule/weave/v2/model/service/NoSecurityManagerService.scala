/*
 * Answers every privilege check with true, ignoring both the privilege and its argument values.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.values.Value

/**
  * Grants every privilege.
  */
object NoSecurityManagerService extends SecurityManagerService {
  override protected def doSupports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = true
}

package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.values.Value

/**
  * Grants a privilege only when both the global and the local manager grant it.
  */
class CompositeSecurityMangerService(global: SecurityManagerService, local: SecurityManagerService) extends SecurityManagerService {

  override protected def doSupports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = supports(privilege, args)

  /**
   * Each manager walks the parent chain on its own.
   */
  override def supports(privilege: WeaveRuntimePrivilege, args: Array[Value[_]]): Boolean = {
    global.supports(privilege, args) && local.supports(privilege, args)
  }
}

/*
 * Binds the CpuLimitService type to DefaultCpuLimitService as its registered implementation.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.ServiceRegistration

class CpuLimitServiceRegistration extends ServiceRegistration[CpuLimitService] {

  override def service: Class[CpuLimitService] = classOf[CpuLimitService]

  /**
   * Being a def, each call creates a new instance.
   */
  override def implementation = new DefaultCpuLimitService
}

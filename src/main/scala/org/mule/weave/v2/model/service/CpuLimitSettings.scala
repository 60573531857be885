package org.mule.weave.v2.model.service

/**
  * Settings group of its section; it declares no settings yet.
  */
class CpuLimitSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings

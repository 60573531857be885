package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.Setting

/**
  * A group of runtime settings read from one section of the runtime settings.
  */
trait DWSettings {

  val runtimeSettings: RuntimeSettings

  /**
   * The settings this group declares, for enumeration; none unless the group lists them.
   */
  def settings(): Seq[Setting[_]] = Seq.empty
}

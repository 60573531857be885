/*
 * Exposes the scheduler thread pool size as a setting named "size", with a default of 100. It is
 * read through the given runtime settings and is the only entry returned by settings().
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{Setting, SystemSetting}

class SchedulerSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _poolSize = new SystemSetting[Int](100, "size",
    "Specifies the size of DataWeave scheduler thread pool.", runtimeSettings = runtimeSettings)
  lazy val poolSize: Int = _poolSize.get()

  override def settings(): Seq[Setting[_]] = {
    _poolSize :: Nil
  }
}

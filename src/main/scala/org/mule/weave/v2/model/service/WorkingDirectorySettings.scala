/*
 * Declares two settings for temporary files, a synchronous delete flag and an output buffer size
 * cap, each read once into a lazy val and listed for enumeration.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.Setting
import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.SystemSetting

/**
  * Where and how the runtime keeps its temporary files.
  */
class WorkingDirectorySettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  /**
   * Unlike the memory settings, these are not marked internal.
   */
  private val _deleteSync = new SystemSetting[Boolean](false, "delete_sync",
    "When set to `true`, temporary files are deleted synchronously.", runtimeSettings = runtimeSettings)

  /**
   * The default of -1 leaves output buffer files without a size limit.
   */
  private val _maxOutputBufferSize = new SystemSetting[Long](-1L, "max_output_buffer_size",
    "Sets the maximum size (in bytes) of an output buffer file; a negative value means no limit.", runtimeSettings = runtimeSettings)

  lazy val deleteSyncMode: Boolean = _deleteSync.get()
  lazy val maxOutputBufferSize: Long = _maxOutputBufferSize.get()

  override def settings(): Seq[Setting[_]] = Seq(_deleteSync, _maxOutputBufferSize)
}

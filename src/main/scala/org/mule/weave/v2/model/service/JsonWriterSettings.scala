/*
 * Holds a single JSON writer option, off by default, choosing whether binaries are written with
 * the writer's encoding. It is resolved from runtimeSettings once, on first read of
 * decodeBinariesWithWriterEncoding, and listed through settings().
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning._

class JsonWriterSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _decodeBinaryWithWriterEncoding: SystemSetting[Boolean] = new SystemSetting(false,
    "decode_binaries_with_writer_encoding",
    "When set to `true`, binary values in JSON are written using JsonWriter encoding. Otherwise, the property uses either the encoding defined in the value schema or the default one.",
    runtimeSettings = runtimeSettings)

  lazy val decodeBinariesWithWriterEncoding: Boolean = _decodeBinaryWithWriterEncoding.get()

  override def settings(): Seq[Setting[_]] = Seq(
    _decodeBinaryWithWriterEncoding
  )
}

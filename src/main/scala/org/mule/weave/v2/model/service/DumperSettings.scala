/*
 * Declares the dump-related system settings and exposes their resolved values: whether to dump,
 * whether dumper exceptions carry stack traces, and the dump folder. The two flags are read once,
 * lazily, from the runtime settings. The folder setting is rebuilt on each call because its
 * default comes from the evaluation context's working directory service. settings() lists all
 * three for enumeration, building the folder entry with a fresh default evaluation context.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.{Setting, SystemSetting}
import org.mule.weave.v2.model.{DefaultEvaluationContext, EvaluationContext}

class DumperSettings(override val runtimeSettings: RuntimeSettings) extends DWSettings {

  private val _enabled: SystemSetting[Boolean] = new SystemSetting[Boolean](name = "dump_files",
                                                                        defaultValue = false,
                                                                        documented = true,
                                                                        description = "Dumps the input context and the failing script into a folder when this property is set to `true`. " +
                                                                          "This behavior enables you to track the failing script and the data that makes the script fail, which is particularly useful for verifying that the received input data is valid. " +
                                                                          "Incorrect scripts often fail when an upstream component generates invalid data.",
                                                                        runtimeSettings = runtimeSettings
  )

  private val _fillStackTrace = new SystemSetting[Boolean](name = "dumper_fill_stacktrace",
                                                       defaultValue = false,
                                                       documented = true,
                                                       description = "Adds the StackTrace for dumper exceptions when `com.garletia.dw.dump_files` is set to `true`.",
                                                       runtimeSettings = runtimeSettings
  )

  /**
   * A def, not a val: the default folder depends on the context passed in, so each call builds a
   * new setting from that context's working directory.
   */
  private def _workingDirectory(implicit ctx: EvaluationContext): SystemSetting[String] =
    new SystemSetting[String](name = "dump_folder",
                          defaultValue = ctx.serviceManager.workingDirectoryService.workingDirectory().getAbsolutePath,
                          origin = Some("java.io.tempdir (system property value)"),
                          documented = true,
                          description = "Specifies the path in which to dump files when `com.garletia.dw.dump_files` is set to `true`.",
                          runtimeSettings = runtimeSettings
    )

  /**
   * Returns the configured dump folder, or the absolute path of the context's working directory as
   * the default.
   */
  def workingDirectory()(implicit ctx: EvaluationContext): String = {
    _workingDirectory.get()
  }

  /**
   * Read once on first access, so later changes to the runtime settings are not seen.
   */
  lazy val enabled: Boolean = _enabled.get()

  lazy val fillStackTrace: Boolean = _fillStackTrace.get()

  override def settings(): Seq[Setting[_]] = List[Setting[_]](
    _enabled,
    _fillStackTrace,
    _workingDirectory(new DefaultEvaluationContext())
  )
}

package org.mule.weave.v2.module

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.option.ModuleOption
import org.mule.weave.v2.module.reader.Reader
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.module.writer.Writer
import org.mule.weave.v2.parser.module.MimeType

/**
 * A data format the runtime can read and write, found through the service lookup.
 *
 * @tparam R the settings type of its reader
 * @tparam W the settings type of its writer
 */
trait DataFormat[R, W] {

  /**
   * The short name of the format, e.g. `json`.
   */
  def name(): String

  /**
   * The mime type the format writes by default.
   */
  def defaultMimeType(): MimeType

  /**
   * Every mime type the format reads and writes; matched ignoring case and parameters.
   */
  def acceptedMimeTypes: Seq[MimeType] = Seq(defaultMimeType())

  /**
   * The file extensions of the format, lower case and with the dot, e.g. `.json`.
   */
  def fileExtensions: Seq[String] = Seq()

  /**
   * The options of its reader, by name.
   */
  def readerOptions(): Map[String, ModuleOption]

  /**
   * The options of its writer, by name.
   */
  def writerOptions(): Map[String, ModuleOption]

  def reader(source: SourceProvider)(implicit ctx: EvaluationContext): Reader

  /**
   * A writer into the target (an OutputStream), or into memory when the target is None.
   */
  def writer(target: Option[Any], outputMimeType: MimeType = defaultMimeType())(implicit ctx: EvaluationContext): Writer
}

/*
 * Registers JSON with the format lookup by giving its name, mime type, extension and option maps.
 * It builds a JsonReader or JsonWriter bound to this instance, and the type parameters name the
 * settings types of those two.
 */
package org.mule.weave.v2.module.json

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.DataFormat
import org.mule.weave.v2.module.option.ModuleOption
import org.mule.weave.v2.module.reader.Reader
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.module.writer.Writer
import org.mule.weave.v2.parser.module.MimeType

/**
 * The JSON data format (RFC 8259): `application/json`, files ending in `.json`. Its reader takes
 * no options; its writer takes the `encoding` it writes in.
 */
class JsonDataFormat extends DataFormat[JsonReaderSettings, JsonWriterSettings] {

  override def name(): String = "json"

  override def defaultMimeType(): MimeType = JsonDataFormat.MIME_TYPE

  override def fileExtensions: Seq[String] = Seq(".json")

  override def readerOptions(): Map[String, ModuleOption] = JsonReaderSettings.options

  override def writerOptions(): Map[String, ModuleOption] = JsonWriterSettings.options

  override def reader(source: SourceProvider)(implicit ctx: EvaluationContext): Reader = new JsonReader(source, this)

  /**
   * outputMimeType is not passed on, so the writer returned is the same whatever mime type was
   * asked for.
   */
  override def writer(target: Option[Any], outputMimeType: MimeType)(implicit ctx: EvaluationContext): Writer = new JsonWriter(target, this)
}

object JsonDataFormat {
  val MIME_TYPE: MimeType = new MimeType("application", "json")
}

package org.mule.weave.v2.module.json

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.charset.Charset

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.core.exception.WriterException
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.ArraySeq
import org.mule.weave.v2.model.structure.ObjectSeq
import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.values.BinaryValue
import org.mule.weave.v2.model.values.FunctionValue
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.module.DataFormat
import org.mule.weave.v2.module.writer.BufferedIOWriter
import org.mule.weave.v2.module.writer.Writer
import org.mule.weave.v2.parser.location.Location

/**
 * Writes values as JSON text into the target OutputStream, or into memory when there is none.
 */
class JsonWriter(target: Option[Any], format: JsonDataFormat)(implicit ctx: EvaluationContext) extends Writer {

  override val settings: JsonWriterSettings = new JsonWriterSettings

  override def dataFormat: Option[DataFormat[_, _]] = Some(format)

  private val outputStream: OutputStream = target match {
    case Some(os: OutputStream) => os
    case None => new ByteArrayOutputStream()
    case Some(other) => throw new JsonWritingException(s"Unable to write JSON into a `${other.getClass.getName}`, expecting an OutputStream.")
  }

  // Created on the first write, once the options are set.
  private var writer: BufferedIOWriter = _

  override def write(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    if (writer == null) {
      writer = BufferedIOWriter(outputStream, settings.charset, RuntimeConfigProperties.CHAR_BUFFER_SIZE)
    }
    val text = new StringBuilder
    JsonWriter.render(value, text, settings.charset)
    writer.write(text.toString)
  }

  override def flush(): Unit = {
    if (writer != null) writer.flush()
  }

  /**
   * The bytes written when writing into memory, else the target stream.
   */
  override def result: Any = {
    flush()
    outputStream match {
      case memory: ByteArrayOutputStream if target.isEmpty => memory.toByteArray
      case os => os
    }
  }

  /**
   * Closes the target; the bytes written into memory stay readable through result.
   */
  override def close(): Unit = {
    if (writer != null) {
      writer.close()
      writer = null
    } else {
      outputStream.close()
    }
  }
}

object JsonWriter {

  /**
   * Appends the value as JSON. Dates, periods, keys and other simple values are written as their
   * text; a binary is decoded as text, in the writer's charset when
   * `decode_binaries_with_writer_encoding` is on, else in its schema's encoding or UTF-8.
   * A value JSON cannot hold, such as a function, raises an error.
   */
  def render(value: Value[_], builder: StringBuilder, charset: Charset)(implicit ctx: EvaluationContext): Unit = {
    if (value.isInstanceOf[FunctionValue]) {
      throw new JsonWritingException(s"Unable to write a `${value.valueType.name}` as JSON.")
    }
    value.evaluate match {
      case null => builder.append("null")
      case obj: ObjectSeq =>
        builder.append('{')
        var first = true
        obj.toIterator().foreach(kvp => {
          if (!first) builder.append(',')
          first = false
          renderString(kvp._1.evaluate.name, builder)
          builder.append(':')
          render(kvp._2, builder, charset)
        })
        builder.append('}')
      case arr: ArraySeq =>
        builder.append('[')
        var first = true
        arr.toIterator().foreach(item => {
          if (!first) builder.append(',')
          first = false
          render(item, builder, charset)
        })
        builder.append(']')
      case b: Boolean => builder.append(b)
      case n: Number => builder.append(n.toString)
      case name: QualifiedName => renderString(name.name, builder)
      case stream: SeekableStream =>
        val bytes = BinaryValue.getBytesFromSeekableStream(stream.spinOff(), ctx.serviceManager.memoryService)
        val binaryCharset = if (ctx.serviceManager.settingsService.jsonWriter().decodeBinariesWithWriterEncoding) {
          charset
        } else {
          value.schema.flatMap(_.encoding).map(Charset.forName).getOrElse(java.nio.charset.StandardCharsets.UTF_8)
        }
        renderString(new String(bytes, binaryCharset), builder)
      case text: CharSequence => renderString(text.toString, builder)
      case other => renderString(other.toString, builder)
    }
  }

  /**
   * Appends the text quoted, escaping quotes, backslashes and control characters.
   */
  def renderString(str: String, builder: StringBuilder): Unit = {
    builder.append('"')
    var i = 0
    while (i < str.length) {
      str.charAt(i) match {
        case '"' => builder.append("\\\"")
        case '\\' => builder.append("\\\\")
        case '\n' => builder.append("\\n")
        case '\r' => builder.append("\\r")
        case '\t' => builder.append("\\t")
        case '\b' => builder.append("\\b")
        case '\f' => builder.append("\\f")
        case c if c < 0x20 => builder.append("\\u%04x".format(c.toInt))
        case c => builder.append(c)
      }
      i += 1
    }
    builder.append('"')
  }
}

/**
 * A value or target the JSON writer cannot write.
 */
class JsonWritingException(val message: String, val location: Location = org.mule.weave.v2.parser.location.UnknownLocation) extends RuntimeException with WriterException

/*
 * Checks the JSON data format end to end. It covers lookup by content type and extension, reading
 * from string, file and stream sources, and writing back. It also covers error locations in bad
 * input, conversion of module option values, and loading a logging configuration from a JSON
 * resource. doc holds one document covering every JSON value kind, string escapes and a duplicated
 * key, and expected is its compact rendering. render writes through JsonWriter into a
 * StringBuilder, so reader and writer output are compared as the same text.
 */
package org.mule.weave.v2.module

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File}
import java.nio.charset.StandardCharsets.{UTF_16, UTF_8}
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception._
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.core.io.StreamsTest
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.{DefaultLoggingConfigurationService, DefaultLoggingConfigurationSourceProvider, Debug, Error, Info}
import org.mule.weave.v2.model.structure.ObjectSeq
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.module.json.{JsonDataFormat, JsonWriter, JsonWritingException}
import org.mule.weave.v2.module.option._
import org.mule.weave.v2.module.reader.{ReaderParsingException, SourceProvider}
import org.mule.weave.v2.module.writer.WriterFactory
import org.mule.weave.v2.parser.location.{IndexedLocation, UnknownLocation}
import org.mule.weave.v2.parser.module.MimeType
import org.mule.weave.v2.utils.StringEscapeHelper

class JsonTest {

  implicit val ctx: EvaluationContext = EvaluationContext()
  private val json = new JsonDataFormat()
  private val doc = "{\"a\": [0, -12, 2.50, 1E3, -4.5e-2, true, false, null, \"q\\\"\\\\\\/\\b\\f\\n\\r\\t\\u00e9€\"],\n \"o\": {\"e\": {}, \"l\": []}, \"a\": \"dup\"}"
  private val expected = "{\"a\":[0,-12,2.50,1E+3,-0.045,true,false,null,\"q\\\"\\\\/\\b\\f\\n\\r\\té€\"],\"o\":{\"e\":{},\"l\":[]},\"a\":\"dup\"}"

  private def render(value: Value[_]): String = {
    val builder = new StringBuilder
    JsonWriter.render(value, builder, UTF_8)
    builder.toString
  }

  @Test def lookupByContentTypeAndExtension(): Unit = {
    // Content-type lookup ignores parameters and letter case; unknown types and extensions give
    // None.
    assertEquals(Some("json"), DataFormatManager.byContentType("application/json; charset=UTF-8").map(_.name()))
    assertEquals(Some("json"), DataFormatManager.byContentType(MimeType("Application", "JSON", Map("q" -> "1"))).map(_.name()))
    assertEquals(Some("json"), DataFormatManager.byExtension(".json").map(_.name()))
    assertEquals(None, DataFormatManager.byContentType("text/csv"))
    assertEquals(None, DataFormatManager.byExtension(".dwl"))
    assertEquals(Some("json"), WriterFactory.writer("application/json").dataFormat.map(_.name()))
    assertEquals("Unknown content type `text/csv`. Supported content types are: `application/json`", new UnknownContentTypeException(UnknownLocation, "text/csv").getMessage)
    assertEquals("Unknown data format `csv`. Supported data formats are: `json`", new UnknownDataFormatException(UnknownLocation, "csv").getMessage)
    // Surrounding spaces are trimmed and the quotes around the charset value are removed.
    val mime = MimeType.fromSimpleString(" text/plain ; charset=\"UTF-8\"")
    assertEquals(("text/plain; charset=UTF-8", "plain"), (mime.toString, mime.subtype))
    // No slash, an empty type or subtype, two slashes, or a parameter without "=" are all
    // rejected.
    Seq("json", "/json", "text/", "a/b/c", "a/b; x").foreach(t => assertThrows(classOf[IllegalArgumentException], () => MimeType.fromSimpleString(t)))
  }

  @Test def readFromStringFileAndStreamAndWriteBack(): Unit = {
    val file = File.createTempFile("doc", ".json")
    file.deleteOnExit()
    Files.write(file.toPath, doc.getBytes(UTF_8))
    // String, file and stream sources hold the same bytes, so each must read to the same expected
    // text.
    val sources = Seq(SourceProvider(doc), SourceProvider(file, UTF_8), SourceProvider(new ByteArrayInputStream(doc.getBytes(UTF_8)), UTF_8))
    sources.foreach(source => {
      val value = json.reader(source).read("payload")
      assertEquals(expected, render(value))
      // Selecting "a" returns the first of the two "a" keys, the array, not "dup".
      val items = value.evaluate.asInstanceOf[ObjectSeq].selectValue(KeyValue("a")).asInstanceOf[ArrayValue].evaluate.toSeq()
      // Items 0–4 are numbers, 5 is a boolean, 7 is the NullValue singleton itself and 8 is a
      // string.
      assertTrue(items.take(5).forall(_.isInstanceOf[NumberValue]) && items(5).isInstanceOf[BooleanValue] && (items(7) eq NullValue) && items(8).isInstanceOf[StringValue])
      // With no output stream, result holds the written bytes, which are read back and rendered
      // again.
      val writer = json.writer(None)
      writer.write(value)
      assertEquals(expected, render(json.reader(SourceProvider(new String(writer.result.asInstanceOf[Array[Byte]], UTF_8))).read("back")))
    })
    // Writes with UTF-16 encoding and closes before reading, so the bytes are complete when
    // decoded.
    def writeUtf16(value: Value[_], c: EvaluationContext): String = {
      val out = new ByteArrayOutputStream()
      val writer = json.writer(Some(out))(c)
      writer.setOption(UnknownLocation, "encoding", "UTF-16")
      writer.write(value)(c)
      writer.close()
      new String(out.toByteArray, UTF_16)
    }
    // Only with this flag is a binary decoded with the writer's encoding. The UTF-16 bytes of "é"
    // then come out as the text "é"; with the default context they do not.
    val decoding = StreamsTest.ctx("decode_binaries_with_writer_encoding" -> "true")
    def binary(c: EvaluationContext) = BinaryValue(SeekableStream(new ByteArrayInputStream("é".getBytes(UTF_16)), c))
    assertEquals(Seq("\"é\"", "\"é\""), Seq(writeUtf16(StringValue("é"), ctx), writeUtf16(binary(decoding), decoding)))
    assertNotEquals("\"é\"", writeUtf16(binary(ctx), ctx))
  }

  @Test def invalidDocumentsNameWhereTheyFail(): Unit = {
    val e = assertThrows(classOf[ReaderParsingException], () => json.reader(SourceProvider("[1,\n  {\"a\" 2}]")).read("payload"))
    assertEquals("Expecting `:` but got `2`, while reading `payload` as json.\n payload (line: 2, column: 8)\n  {\"a\" 2}]\n       ^", e.getMessage)
    assertEquals(2L, e.location.asInstanceOf[IndexedLocation].line)
    // Each input is malformed in a different way: empty, unterminated string, trailing comma,
    // leading zero, missing comma, partial literal, unclosed object, bare sign, bare dot, bare
    // exponent, unknown escape, bad hex digit, raw tab, non-string key, trailing content.
    Seq("", "\"abc", "[1,]", "01", "[1 2]", "tru", "{\"a\":1", "-", "1.", "1e", "\"\\x\"", "\"\\u12g4\"", "\"a\tb\"", "{1:2}", "[] x")
      .foreach(text => assertThrows(classOf[ReaderParsingException], () => json.reader(SourceProvider(text)).read("p"): Unit, text))
    // Function values cannot be written as JSON.
    assertThrows(classOf[JsonWritingException], () => json.writer(None).write(new BridgeFunctionValue((_, _) => NullValue)))
    // The reader rejects the option "indent".
    assertThrows(classOf[InvalidOptionException], () => json.reader(SourceProvider("1")).setOption(UnknownLocation, "indent", true))
  }

  @Test def moduleOptionsConvertTheirValues(): Unit = {
    val char = CharModuleOption("sep", ',')
    assertEquals(('\t', 'a', 'u'), (char.toSettingValue("\\t", UnknownLocation), char.toSettingValue("ab", UnknownLocation), char.toSettingValue("\\u0075", UnknownLocation)))
    assertThrows(classOf[InvalidOptionValueException], () => char.toSettingValue("", UnknownLocation))
    // An empty string is invalid; with nullable set, "null" becomes the zero char.
    assertEquals(0.toChar, char.copy(nullable = true).toSettingValue("null", UnknownLocation))
    val optChar = OptionalCharModuleOption("quote")
    // Empty text and null both give None.
    assertEquals((None, Some('x'), None), (optChar.toSettingValue("", UnknownLocation), optChar.toSettingValue("xy", UnknownLocation), optChar.toSettingValue(null, UnknownLocation)))
    val optString = OptionalStringModuleOption("enc")
    // The plain string "null" gives None, but Some("null") keeps the text; other values turn into
    // their string form.
    assertEquals((None, Some("null"), Some("1")), (optString.toSettingValue("null", UnknownLocation), optString.toSettingValue(Some("null"), UnknownLocation), optString.toSettingValue(1, UnknownLocation)))
    val optInt = OptionalIntModuleOption("n", minValue = Some(1), maxValue = Some(10))
    assertEquals((Some(1), Some(10), None), (optInt.toSettingValue("1", UnknownLocation), optInt.toSettingValue(Some(10), UnknownLocation), optInt.toSettingValue(None, UnknownLocation)))
    // Bounds are inclusive: 1 and 10 pass, 0 and 11 are rejected.
    Seq(0, 11).foreach(v => assertThrows(classOf[InvalidNumberRangeException], () => optInt.toSettingValue(v, UnknownLocation)))
    // A unicode escape with only two hex digits is rejected.
    assertThrows(classOf[WeaveIllegalArgumentException], () => StringEscapeHelper.unescapeString("\\u12", UnknownLocation))
    // EmptySettings has no options, so any name is reported as invalid.
    val unknown = assertThrows(classOf[InvalidOptionException], () => EmptySettings.set(UnknownLocation, "x", 1))
    assertTrue(unknown.getMessage.startsWith("Option `x` is not valid."), unknown.getMessage)
  }

  @Test def loggingConfigurationFromJsonResource(): Unit = {
    // log-config.json sets Debug as the default level, with Info refused and Error allowed for
    // module m.
    val config = new DefaultLoggingConfigurationService(new DefaultLoggingConfigurationSourceProvider("classpath://log-config.json")).configuration()
    assertEquals(Debug, config.defaultLogLevel())
    assertEquals((Some(false), Some(true)), (config.canLogModuleAtLevel("m", Info), config.canLogModuleAtLevel("m", Error)))
    // A missing resource falls back to Info and gives no per-module answer.
    val missing = new DefaultLoggingConfigurationService(new DefaultLoggingConfigurationSourceProvider("classpath://missing.json")).configuration()
    assertEquals((Info, None), (missing.defaultLogLevel(), missing.canLogModuleAtLevel("m", Info)))
  }
}

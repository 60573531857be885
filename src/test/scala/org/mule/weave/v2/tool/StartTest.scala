/*
 * Checks DataFormatMetadataEmitter: main with a path writes JSON metadata for the data formats to
 * that file, and with no argument writes the same text to stdout. Emitting one module option must
 * escape control characters so the result parses. Results are compared through compact, which
 * reparses and re-renders them, so layout differences don't matter.
 */
package org.mule.weave.v2.tool

import java.io.{ByteArrayOutputStream, File}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.json.{JsonDataFormat, JsonWriter}
import org.mule.weave.v2.module.option.CharModuleOption
import org.mule.weave.v2.module.reader.SourceProvider

class StartTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  // Parses with the JSON reader, which rejects invalid JSON, and renders the result compactly.
  private def compact(text: String): String = {
    val builder = new StringBuilder
    JsonWriter.render(new JsonDataFormat().reader(SourceProvider(text)).read("out"), builder, UTF_8)
    builder.toString
  }

  @Test def startListsJsonFormatOnStdoutAndInFile(): Unit = {
    val file = File.createTempFile("formats", ".json")
    file.deleteOnExit()
    DataFormatMetadataEmitter.main(Array(file.getPath))
    val written = new String(Files.readAllBytes(file.toPath), UTF_8)
    // Only the json format is listed, with no reader options and one writer option, encoding.
    assertEquals("[{\"name\":\"json\",\"mimeTypes\":[\"application/json\"],\"readerOptions\":[],\"writerOptions\":[" +
      "{\"name\":\"encoding\",\"description\":\"The encoding the output is written in; UTF-8 when not set.\"," +
      "\"type\":\"String\",\"defaultValue\":\"None\",\"possibleValue\":[]}]}]", compact(written))
    val stdout = new ByteArrayOutputStream()
    // Console.withOut captures what main prints so it can be compared with the file.
    Console.withOut(stdout)(DataFormatMetadataEmitter.main(Array()))
    assertEquals(written, new String(stdout.toByteArray, UTF_8))
  }

  @Test def optionWithTabAndCarriageReturnGivesValidJson(): Unit = {
    // The tab default and the carriage return in the description must come out as \t and \r
    // escapes, or compact's JSON reader rejects them.
    val option = DataFormatMetadataEmitter.emitModuleOption(CharModuleOption("separator", '\t', "tab\r"))
    assertEquals("{\"name\":\"separator\",\"description\":\"tab\\r\",\"type\":\"String\",\"defaultValue\":\"\\t\",\"possibleValue\":[]}", compact(option.toString))
  }
}

/*
 * Turns JSON text into runtime values. JsonReader builds a new JsonParser on each read, and the
 * parser pulls code points one at a time from a SourceReader, keeping the one under the cursor in
 * current. Each parse method expects current to sit on its first char and leaves it on the char
 * just past what it consumed, so the calls chain without reading anything twice. The position
 * fields follow every char read, so a failure can report index, line, column and the line's text
 * through JsonParsingException.
 */
package org.mule.weave.v2.module.json

import org.mule.weave.v2.core.exception.ReaderException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.values.ArrayValue
import org.mule.weave.v2.model.values.BooleanValue
import org.mule.weave.v2.model.values.KeyValue
import org.mule.weave.v2.model.values.NullValue
import org.mule.weave.v2.model.values.NumberValue
import org.mule.weave.v2.model.values.ObjectValue
import org.mule.weave.v2.model.values.StringValue
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.coercion.NumberUtils
import org.mule.weave.v2.module.DataFormat
import org.mule.weave.v2.module.reader.Reader
import org.mule.weave.v2.module.reader.ReaderInput
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.module.reader.SourceReader
import org.mule.weave.v2.parser.location.IndexedLocation
import org.mule.weave.v2.parser.location.Location

import scala.collection.mutable.ArrayBuffer

/**
 * Reads a JSON document into values: objects, arrays, strings, numbers, booleans and null.
 */
class JsonReader(source: SourceProvider, format: JsonDataFormat)(implicit ctx: EvaluationContext) extends Reader {

  override val settings: JsonReaderSettings = new JsonReaderSettings

  override def dataFormat: Option[DataFormat[_, _]] = Some(format)

  override protected def doRead(name: String): Value[_] = {
    // A new parser is built on each read because the parser holds cursor and position state that
    // cannot be reused.
    new JsonParser(SourceReader(source), name).parse()
  }
}

/**
 * Invalid JSON text; the reader reports it as a parsing error at its location.
 */
class JsonParsingException(val location: Location, val message: String) extends RuntimeException with ReaderException

/**
 * A recursive descent parser over a source reader, one char of look-ahead. Errors name the
 * document, the line and column (from 1) and show the line.
 */
class JsonParser(reader: SourceReader, resourceName: String) {

  /**
   * Index of the last char read. It starts at -1 so the first char gets index 0, and the
   * end-of-input marker does not advance it.
   */
  private var index = -1L
  private var line = 1
  private var column = 0
  // The text of the current line up to the cursor.
  private val lineContent = new java.lang.StringBuilder()
  // The char under the cursor, already consumed from the reader.
  private var current: Int = next()
  // The text of the number being read.
  private val builder = new java.lang.StringBuilder()

  private def next(): Int = {
    val c: Int = reader.read()
    if (c == '\n') {
      line += 1
      column = 0
      lineContent.setLength(0)
    } else if (c != ReaderInput.EOF) {
      column += 1
      lineContent.appendCodePoint(c)
    }
    if (c != ReaderInput.EOF) index += 1
    c
  }

  private def fail(message: String): Nothing = {
    // Clamped so that a failure before any char is read, or right after a newline, still reports
    // index 0 and column 1.
    val (failIndex, failColumn) = (Math.max(index, 0), Math.max(column, 1))
    // The rest of the line is shown too, so the caret points into the whole line.
    var c = current
    // Stops at 200 chars so that a failure inside a very long line does not pull the whole line
    // into the message. This consumes the reader, which is why fail always ends the parse by
    // throwing.
    while (c != ReaderInput.EOF && c != '\n' && c != '\r' && lineContent.length() < 200) {
      c = reader.read()
      if (c != ReaderInput.EOF && c != '\n' && c != '\r') lineContent.appendCodePoint(c)
    }
    throw new JsonParsingException(new IndexedLocation(resourceName, failIndex, line, failColumn, lineContent.toString), message)
  }

  private def describe(c: Int): String = if (c == ReaderInput.EOF) "end of input" else s"`${new String(Character.toChars(c))}`"

  private def skipWhitespace(): Unit = {
    while (current == ' ' || current == '\t' || current == '\n' || current == '\r') {
      current = next()
    }
  }

  private def expect(c: Char): Unit = {
    if (current != c) fail(s"Expecting `$c` but got ${describe(current)}")
    current = next()
  }

  /**
   * Parses one value filling the whole document, with only whitespace around it.
   */
  def parse(): Value[_] = {
    // Leading whitespace is skipped inside parseValue, but trailing whitespace has to be skipped
    // here. Any other char left afterwards fails, e.g. the last `}` in `{}}`.
    val value = parseValue()
    skipWhitespace()
    if (current != ReaderInput.EOF) fail(s"Unexpected ${describe(current)} after the end of the document")
    value
  }

  private def parseValue(): Value[_] = {
    skipWhitespace()
    current match {
      case '{' => parseObject()
      case '[' => parseArray()
      case '"' => StringValue(parseString())
      // Only the first letter picks the literal; parseLiteral then checks every letter, so `tru`
      // or `trux` fails.
      case 't' => parseLiteral("true"); BooleanValue(true)
      case 'f' => parseLiteral("false"); BooleanValue(false)
      case 'n' => parseLiteral("null"); NullValue
      // A leading `+` or `.` cannot start a value, so `.5` fails in the case below.
      case c if c == '-' || (c >= '0' && c <= '9') => parseNumber()
      case c => fail(s"Unexpected ${describe(c)}, expecting a value")
    }
  }

  private def parseLiteral(literal: String): Unit = {
    literal.foreach(c => {
      if (current != c) fail(s"Invalid literal, expecting `$literal`")
      current = next()
    })
  }

  private def parseObject(): Value[_] = {
    expect('{')
    val entries = new ArrayBuffer[KeyValuePair]()
    skipWhitespace()
    // Checked before the loop so `{}` gives an empty object. A trailing comma, as in `{"a":1,}`,
    // loops again and fails at the key check.
    if (current == '}') {
      current = next()
    } else {
      var more = true
      while (more) {
        skipWhitespace()
        if (current != '"') fail("Expecting a key between `\"` but got " + describe(current))
        val key = parseString()
        skipWhitespace()
        expect(':')
        // Entries go into a buffer rather than a map, so duplicate keys are all kept, in document
        // order.
        entries += KeyValuePair(KeyValue(key), parseValue())
        skipWhitespace()
        if (current == ',') {
          current = next()
        } else {
          expect('}')
          more = false
        }
      }
    }
    ObjectValue(entries.toArray)
  }

  private def parseArray(): Value[_] = {
    expect('[')
    val items = new ArrayBuffer[Value[_]]()
    skipWhitespace()
    // The same empty check as for objects. `[1,]` fails because parseValue finds `]` where a value
    // must start.
    if (current == ']') {
      current = next()
    } else {
      var more = true
      while (more) {
        items += parseValue()
        skipWhitespace()
        if (current == ',') {
          current = next()
        } else {
          expect(']')
          more = false
        }
      }
    }
    ArrayValue(items)
  }

  private def parseString(): String = {
    expect('"')
    val builder = new java.lang.StringBuilder()
    // The opening quote is consumed by expect and the closing one by the next() after the loop.
    while (current != '"') {
      current match {
        case ReaderInput.EOF => fail("Unterminated string, expecting `\"`")
        case '\\' =>
          current = next()
          current match {
            case '"' => builder.append('"')
            case '\\' => builder.append('\\')
            case '/' => builder.append('/')
            case 'b' => builder.append('\b')
            case 'f' => builder.append('\f')
            case 'n' => builder.append('\n')
            case 'r' => builder.append('\r')
            case 't' => builder.append('\t')
            case 'u' =>
              var code = 0
              for (_ <- 1 to 4) {
                current = next()
                val digit = if (current == ReaderInput.EOF) -1 else Character.digit(current, 16)
                if (digit < 0) fail(s"Invalid unicode escape, expecting a hex digit but got ${describe(current)}")
                code = code * 16 + digit
              }
              builder.append(code.toChar)
            case c => fail(s"Invalid escape ${describe(c)}")
          }
        // Raw chars below 0x20, such as a literal newline or tab, are rejected inside strings.
        case c if c < 0x20 => fail("Control characters must be escaped in strings")
        case c => builder.appendCodePoint(c)
      }
      current = next()
    }
    current = next()
    builder.toString
  }

  /**
   * Appends consecutive ASCII digits to the shared number builder and returns how many there were,
   * so callers can require at least one.
   */
  private def digits(): Int = {
    var count = 0
    while (current >= '0' && current <= '9') {
      builder.append(current.toChar)
      current = next()
      count += 1
    }
    count
  }

  private def parseNumber(): Value[_] = {
    builder.setLength(0)
    if (current == '-') {
      builder.append('-')
      current = next()
    }
    // A leading zero is taken alone. In `012` the number ends after `0`, and the `1` then fails as
    // text after the document, or at the enclosing separator check.
    if (current == '0') {
      builder.append('0')
      current = next()
    } else if (digits() == 0) {
      fail(s"Invalid number, expecting a digit but got ${describe(current)}")
    }
    if (current == '.') {
      builder.append('.')
      current = next()
      if (digits() == 0) fail(s"Invalid number, expecting a digit after `.` but got ${describe(current)}")
    }
    if (current == 'e' || current == 'E') {
      // The exponent marker is always passed to NumberUtils as lower case.
      builder.append('e')
      current = next()
      if (current == '+' || current == '-') {
        builder.append(current.toChar)
        current = next()
      }
      if (digits() == 0) fail(s"Invalid number, expecting a digit in the exponent but got ${describe(current)}")
    }
    val text = builder.toString
    // The text is already in JSON number syntax, so None here means NumberUtils could not build a
    // number from it.
    NumberUtils.fromString(text).number match {
      case Some(number) => NumberValue(number)
      case None => fail(s"Invalid number `$text`")
    }
  }
}

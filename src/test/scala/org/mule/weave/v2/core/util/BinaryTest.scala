/*
 * Checks the binary helpers and the binary type's coercer. Hex and base64 text are decoded into
 * byte arrays, and bytes are encoded back from a seekable stream. A string is coerced into bytes
 * according to the schema's base or encoding property. Every test uses one shared evaluation
 * context, and its memory service backs the stream reads.
 */
package org.mule.weave.v2.core.util

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.InvalidBase64ContentException
import org.mule.weave.v2.core.exception.UnsupportedBasePropertyException
import org.mule.weave.v2.core.exception.binary.InvalidHexStringContentException
import org.mule.weave.v2.core.io.ByteArraySeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.structure.schema.SchemaProperty
import org.mule.weave.v2.model.types.BinaryType
import org.mule.weave.v2.model.values.BinaryValue
import org.mule.weave.v2.model.values.StringValue

class BinaryTest {

  implicit val ctx: EvaluationContext = EvaluationContext()
  private val ms = ctx.serviceManager.memoryService
  private val lc = UnknownLocationCapable

  @Test def base64AndHexBothWays(): Unit = {
    // Decoding accepts mixed case but encoding yields upper case, so "7fFF00" comes back as
    // "7FFF00". The bytes 0x7F, 0xFF and 0x00 read as the signed values 127, -1 and 0.
    assertEquals("7FFF00", BinaryHelper.toHexString(BinaryHelper.fromHexString("7fFF00", lc)))
    assertArrayEquals(Array[Byte](127, -1, 0), BinaryHelper.fromHexString("7fFF00", lc))
    // An odd number of digits and a non-hex digit each raise the hex content exception.
    assertThrows(classOf[InvalidHexStringContentException], () => BinaryHelper.fromHexString("7fF", lc))
    assertThrows(classOf[InvalidHexStringContentException], () => BinaryHelper.fromHexString("7g", lc))
    // A newline inside base64 text is skipped while decoding, but an '@' is rejected.
    assertEquals("Hello", new String(BinaryHelper.fromBase64String("SGVs\nbG8=", lc)))
    assertThrows(classOf[InvalidBase64ContentException], () => BinaryHelper.fromBase64String("SGV@", lc))
    val stream = new ByteArraySeekableStream("Hello".getBytes)
    assertEquals("SGVsbG8=", BinaryHelper.toBase64String(stream, ms))
    // The base64 encoding above has already read the stream to its end, so it is rewound to
    // position 0 before its bytes are read again.
    assertArrayEquals("Hello".getBytes, BinaryValue.getBytesFromSeekableStream({ stream.seek(0); stream }, ms))
  }

  @Test def binaryTypeCoercesStringsWithBase64AndBase16(): Unit = {
    // Builds a schema from the given key/value pairs and coerces the text to a binary value. The
    // bytes are read back as ISO-8859-1 so that each byte shows as exactly one char.
    def coerce(text: String, props: (String, String)*) = {
      val schema = Schema(props.map(p => new SchemaProperty(StringValue(p._1), StringValue(p._2))))
      val value = BinaryType.coercer().coerce(StringValue(text), Some(schema), lc)
      new String(BinaryValue.getBytesFromSeekableStream(value.evaluate, ms), "ISO-8859-1")
    }
    assertEquals("Hi", coerce("SGk=", "base" -> "64"))
    assertEquals("Hi", coerce("4869", "base" -> "16"))
    // With the encoding property, U+00E9 becomes the single byte 0xE9. With no property it becomes
    // the two UTF-8 bytes 0xC3 0xA9, which the ISO-8859-1 read shows as two chars.
    assertEquals("\u00e9", coerce("\u00e9", "encoding" -> "ISO-8859-1"))
    assertEquals("\u00c3\u00a9", coerce("\u00e9"))
    // A base of 32 is refused, and the exception carries the rejected text "32".
    val e = assertThrows(classOf[UnsupportedBasePropertyException], () => coerce("SGk=", "base" -> "32"))
    assertEquals("32", e.invalidBase)
    assertThrows(classOf[InvalidBase64ContentException], () => coerce("S?k=", "base" -> "64"))
  }
}

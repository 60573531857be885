/*
 * Checks that several char sequence types behave like the String they stand for: chunked
 * reader-backed, slice, multi-buffer and in-memory. Also checks that chunked base64 encoding and
 * decoding match the JDK's whole-text results. sameAsString runs the shared checks on each
 * sequence. The sample text mixes ASCII, two- and three-byte UTF-8 chars and a surrogate pair,
 * repeated 600 times so that the content is long.
 */
package org.mule.weave.v2.model.structure

import java.io.{ByteArrayInputStream, InputStream}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.InvalidBase64ContentException
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.core.util.BinaryHelper
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.values.StreamableCharSequence
import org.mule.weave.v2.module.reader.UTF8StreamSourceReader

import scala.collection.mutable.ArrayBuffer

class CharSequenceTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  private val text = "h\u00e9llo w\u00f6rld \u20ac \ud83d\ude00 " * 600

  private def sameAsString(cs: CharSequence, s: String): Unit = {
    // Random access first, so the chunked paths are taken before toString caches the content
    for (i <- Seq(0, s.length / 2, s.length - 1, 5)) {
      assertEquals(s.charAt(i), cs.charAt(i))
    }
    assertEquals(s.substring(3, s.length - 2), cs.subSequence(3, s.length - 2).toString)
    // An empty sub sequence taken at the very end is allowed.
    assertEquals("", cs.subSequence(s.length, s.length).toString)
    assertEquals(s.length, cs.length())
    // Out-of-range access throws on either side.
    assertThrows(classOf[IndexOutOfBoundsException], () => cs.charAt(s.length))
    assertThrows(classOf[IndexOutOfBoundsException], () => cs.charAt(-1))
    cs match {
      case b: BufferedCharSequence =>
        assertEquals(s, b.iterator().mkString)
        assertEquals(s.trim, b.trim.toString)
        // lengthCompare returns 0 for the exact length and a negative number when the given length
        // is larger.
        assertEquals(0, b.lengthCompare(s.length))
        assertTrue(b.lengthCompare(s.length + 1) < 0)
      case _ =>
    }
    // The sequence equals the plain String and shares its hash code.
    assertEquals(cs, s)
    assertEquals(s.hashCode, cs.hashCode())
    assertEquals(s, cs.toString)
  }

  @Test def charSequencesStandForTheirString(): Unit = {
    val bytes = text.getBytes(UTF_8)
    val reader = new UTF8StreamSourceReader(SeekableStream(new ByteArrayInputStream(bytes), ctx), UTF_8)
    // Reads the whole byte range with 16 as the last argument; the test expects the reader-based
    // buffered type back.
    val chunked = reader.readEncodedCharSequence(0, bytes.length, true, 16)
    assertTrue(chunked.isInstanceOf[ReaderBasedBufferedCharSequence[_]])
    sameAsString(chunked, text)
    // The slice uses only its first 4 parts, so "ignored" is left out and the empty part adds
    // nothing.
    sameAsString(new SliceCharSequence(ArrayBuffer[CharSequence]("ab", "", "cde", text, "ignored"), 4), "abcde" + text)
    sameAsString(MultiBufferedCharSequence(Array[CharSequence]("ab", InMemoryBufferedCharSequence("cde"), text), 100), "abcde" + text)
    sameAsString(InMemoryBufferedCharSequence(text), text)
    assertEquals("", new SliceCharSequence(ArrayBuffer[CharSequence](), 0).subSequence(0, 0).toString)
    assertNotEquals(InMemoryBufferedCharSequence("abc"), "abd")
  }

  private def readAll(in: InputStream): Array[Byte] = in.readAllBytes()

  @Test def base64ByChunksEqualsTheWholeEncoding(): Unit = {
    val bytes = Array.tabulate[Byte](10000)(i => (i * 31 + i / 7).toByte)
    val expected = Base64.getEncoder.encodeToString(bytes)
    // Defined with def, so each use encodes from a new stream in chunks of 1000.
    def encoded = BinaryHelper.toBase64CharSequence(SeekableStream(new ByteArrayInputStream(bytes), ctx), ctx.serviceManager.memoryService, 1000)
    sameAsString(encoded, expected)
    assertEquals(expected, encoded.asInstanceOf[StreamableCharSequence].toRandomAccessCharSequence.toString)
    // Empty input gives a buffered sequence that reports itself as empty.
    assertTrue(BinaryHelper.toBase64CharSequence(SeekableStream(new ByteArrayInputStream(Array.empty), ctx), ctx.serviceManager.memoryService, 1000).asInstanceOf[BufferedCharSequence].isEmptyCharSequence)
    val mime = Base64.getMimeEncoder.encodeToString(bytes)
    // MIME text with line breaks, an in-memory sequence and spaces around the padding all decode;
    // " QQ = = " yields "A".
    assertArrayEquals(bytes, readAll(BinaryHelper.fromBase64CharSequence(mime, UnknownLocationCapable)))
    assertArrayEquals(bytes, readAll(BinaryHelper.fromBase64CharSequence(InMemoryBufferedCharSequence(expected), UnknownLocationCapable)))
    assertArrayEquals("A".getBytes(UTF_8), readAll(BinaryHelper.fromBase64CharSequence(" QQ = = ", UnknownLocationCapable)))
    // The invalid char lies past the first chunk
    val bad = expected.substring(0, 5000) + "*" + expected.substring(5000)
    assertThrows(classOf[InvalidBase64ContentException], () => readAll(BinaryHelper.fromBase64CharSequence(bad, UnknownLocationCapable)))
  }

  @Test def whitespaceChunkDoesNotEndBase64Decoding(): Unit = {
    val bytes = Array.tabulate[Byte](3000)(_.toByte)
    val encoded = Base64.getEncoder.encodeToString(bytes)
    // 8192 spaces are inserted after the 100th char, and decoding must still give back all 3000
    // bytes.
    val spaced = encoded.substring(0, 100) + " " * 8192 + encoded.substring(100)
    assertArrayEquals(bytes, readAll(BinaryHelper.fromBase64CharSequence(spaced, UnknownLocationCapable)))
  }
}

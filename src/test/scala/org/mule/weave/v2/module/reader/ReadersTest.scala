/*
 * Tests the reader layer: providers over byte arrays, streams, strings, files and buffered char
 * sequences are decoded in several charsets, with and without a byte-order mark, and positions and
 * seeking are checked. Further tests pin down the UTF-8 reader's byte offsets, look-ahead and
 * bad-byte handling, and its lazily decoded char sequences by byte range. The remaining tests
 * cover NullReader copying its source to a file and LongArray growth and refill. Every test shares
 * one implicit context whose max_memory_allocation is 16, and most inputs are longer than that.
 */
package org.mule.weave.v2.module.reader

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.time.Duration

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.io.ByteArraySeekableStream
import org.mule.weave.v2.core.io.StreamsTest
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.BufferedCharSequence
import org.mule.weave.v2.model.structure.InMemoryBufferedCharSequence
import org.mule.weave.v2.model.values.NullValue

class ReadersTest {

  implicit val ctx: EvaluationContext = StreamsTest.ctx("max_memory_allocation" -> "16")

  /**
   * Each read() value is one UTF-16 code unit, so a supplementary character takes two reads, as
   * the surrogate-pair test shows.
   */
  private def readAll(r: SourceReader): String = {
    val sb = new StringBuilder
    var c = r.read()
    while (c != ReaderInput.EOF) { sb.append(c.toChar); c = r.read() }
    sb.toString
  }

  /**
   * Ints are truncated to bytes so values such as 0xEF can be written as literals.
   */
  private def utf8(bytes: Int*): SourceReader = SourceReader(SourceProvider(bytes.map(_.toByte).toArray, UTF_8))

  @Test def everyProviderAndCharsetReadsItsText(): Unit = {
    val text = "h\u00e9llo \ud83d\ude00 w\u00f6rld, a text longer than sixteen bytes"
    for (cs <- Seq("UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "UTF-32", "UTF-32LE")) {
      val charset = Charset.forName(cs)
      val bom = CharsetHelper.getBom(charset).get
      val encoded = text.getBytes(charset)
      // Some encoders, such as Java's UTF-16, write the BOM themselves, so it is stripped to get a
      // BOM-free form, and both forms are then read.
      val plain = if (encoded.startsWith(bom)) encoded.drop(bom.length) else encoded
      for (input <- Seq(plain, bom ++ plain)) {
        val reader = SourceReader(SourceProvider(new ByteArrayInputStream(input), charset))
        assertEquals(text, readAll(reader), cs)
        // The position counts raw input bytes, a leading BOM included.
        assertEquals(input.length, reader.position(), cs)
        // After seek(0) the first read is 'h' again, so the BOM is skipped on a re-read too.
        reader.seek(0)
        assertEquals('h', reader.read(), cs)
      }
    }
    val latin = "caf\u00e9 cr\u00e8me br\u00fbl\u00e9e"
    val latinReader = SourceReader(SourceProvider(latin.getBytes("ISO-8859-1"), Charset.forName("ISO-8859-1")))
    assertEquals(latin, readAll(latinReader))
    // In ISO-8859-1 each character is one byte, so the byte position equals the character count.
    assertEquals(latin.length, latinReader.position())

    val str = SourceReader(SourceProvider(text))
    assertTrue(str.inMemoryReader() && !str.isByteBased)
    assertEquals(text, readAll(str))
    // A string provider's stream yields the text's UTF-8 bytes.
    assertEquals(text.getBytes(UTF_8).toSeq, StreamsTest.readAll(SourceProvider(text).asInputStream).toSeq)

    val file = File.createTempFile("io-reader", ".txt")
    Files.write(file.toPath, text.getBytes(UTF_8))
    val fileProvider = SourceProvider(file, UTF_8)
    assertEquals(text, readAll(SourceReader(fileProvider)))
    assertEquals(text, new String(StreamsTest.readAll(fileProvider.asInputStream), UTF_8))
    ctx.close()
    // Closing the context leaves the source file in place, so the test deletes it itself.
    assertTrue(file.exists())
    file.delete()

    val long = "\u00e9\ud83d\ude00" * 3000
    // 3000 times "é" plus an emoji is 9000 chars, 18000 bytes in UTF-16LE.
    val csProvider = SourceProvider(InMemoryBufferedCharSequence(long), Charset.forName("UTF-16LE"), None)
    assertTrue(csProvider.isInstanceOf[BufferedCharSequenceProvider])
    assertEquals(long, new String(StreamsTest.readAll(csProvider.asInputStream), "UTF-16LE"))
  }

  @Test def utf8ReaderSkipsTheBomOnReadAndReadsSurrogatePairs(): Unit = {
    val reader = utf8(0xEF, 0xBB, 0xBF, 'a', 0xF0, 0x9F, 0x98, 0x80, 0xC3, 0xA9, 'b')
    assertEquals('a', reader.read())
    // The BOM takes bytes 0 to 2 and 'a' is byte 3, so position is 4 and the previous position 3.
    assertEquals(4, reader.position())
    assertEquals(3, reader.previousPosition())
    assertEquals(0xD83D, reader.read())
    assertEquals(0xDE00, reader.read())
    // Both surrogate halves report the emoji's start byte 4 as their previous position.
    assertEquals(4, reader.previousPosition())
    // lookAheadAscii returns the next raw byte, here 0xC3, the lead byte of "é", not a decoded
    // char.
    assertEquals(0xC3, reader.lookAheadAscii())
    assertEquals(0xE9, reader.read())
    assertEquals('b', reader.lookAheadAscii())
    assertEquals('b', reader.read())
    assertEquals(ReaderInput.EOF, reader.read())
    // Bytes 4 to 9 hold the four-byte emoji and the two-byte "é".
    assertEquals("\ud83d\ude00\u00e9", reader.readEncodedString(4, 6))
    reader.seek(8)
    assertEquals(0xE9, reader.read())
    val out = new ByteArrayOutputStream()
    reader.copyBytesTo(3, 1, out)
    assertEquals("a", out.toString)

    val bad = utf8(0x80, 'a')
    // A lone continuation byte becomes U+FFFD and uses up just that byte, so 'a' still follows.
    assertEquals(0xFFFD, bad.read())
    assertEquals(0, bad.previousPosition())
    assertEquals('a', bad.read())
  }

  @Test def encodedCharSequencesByOffset(): Unit = {
    // Each repeat is 7 bytes and 4 chars, so 3000 of them plus "end" is 21003 bytes and 12003
    // chars.
    val text = ("x\u00e9\ud83d\ude00" * 3000) + "end"
    val bytes = text.getBytes(UTF_8)
    val reader = new UTF8StreamSourceReader(new ByteArraySeekableStream(bytes), UTF_8)
    val cs = reader.readEncodedCharSequence(1, bytes.length - 1, true, 16)
    assertFalse(cs.isInstanceOf[String])
    assertEquals(text.substring(1), cs.toString)
    assertEquals(text.length - 1, cs.length())
    assertEquals('n', cs.charAt(cs.length() - 2))
    // After the leading 'x' is dropped, char 7 starts the next repeat, so 7 to 11 is one whole
    // unit.
    assertEquals("x\u00e9\ud83d\ude00", cs.subSequence(7, 11).toString)
    assertEquals("x\u00e9", reader.readEncodedCharSequence(0, 3, true, 16))
    assertEquals(text, reader.readEncodedCharSequence(0, bytes.length, false, 16))
  }

  @Test def lazyUtf8DecodingStopsAtTheRangeEndAndAtABadByte(): Unit = {
    def lazily(text: Array[Byte], length: Int): CharSequence =
      new UTF8StreamSourceReader(new ByteArraySeekableStream(text), UTF_8).readEncodedCharSequence(0, length, true, 100)
    // Each line is 20 bytes and 15 chars, so 800 lines are 16000 bytes and 12000 chars.
    val text = "ab \u00e9\u20ac x\ud834\udd1e line\n" * 800
    val cs = lazily(text.getBytes(UTF_8), 16000)
    assertEquals(12000, cs.length())
    assertEquals(text, cs.asInstanceOf[BufferedCharSequence].iterator().mkString)
    val euros = "\u20ac" * 3000
    // 3000 euros are 9000 bytes, so the range ends before "tail" and both inputs give 3000 chars.
    for (input <- Seq(euros + "tail", euros)) assertEquals(3000, lazily(input.getBytes(UTF_8), 9000).length())
    // The 0x80 at byte 100 must throw; the timeout guards against decoding that never ends.
    val e = assertTimeoutPreemptively(Duration.ofSeconds(20), () =>
      assertThrows(classOf[IllegalArgumentException], () => lazily(("x" * 100).getBytes ++ Array(0x80.toByte) ++ ("y" * 10).getBytes, 111).length()))
    assertTrue(e.getMessage.startsWith("An error char has been reached"), e.getMessage)

    val reader = new UTF8StreamSourceReader(new ByteArraySeekableStream("a\u00f1\u20ac\ud83d\ude00".getBytes(UTF_8)), UTF_8)
    // The fourth read yields only the emoji's high surrogate.
    assertEquals(Seq('a', '\u00f1', '\u20ac', '\ud83d'), (1 to 4).map(_ => reader.read().toChar))
    reader.seek(0)
    assertEquals('a', reader.read())
  }

  @Test def nullReaderAndCopyContent(): Unit = {
    assertSame(NullValue, new NullReader().read("payload"))
    // Mixing in SourceProviderAwareReader supplies copyContent, which writes the provider's bytes
    // to the target file.
    val reader = new NullReader with SourceProviderAwareReader {
      override def sourceProvider: SourceProvider = SourceProvider(new ByteArrayInputStream(("dump " * 10).getBytes), UTF_8)
    }
    val target = new File(Files.createTempDirectory("io-dump").toFile, "input.txt")
    reader.copyContent(target)
    assertEquals("dump " * 10, new String(Files.readAllBytes(target.toPath)))
    target.delete()
    target.getParentFile.delete()
  }

  @Test def longArrayGrowsByPagesAndRefillsClearedPages(): Unit = {
    val array = new LongArray(2)
    array ++= Array.tabulate[Long](10)(i => i)
    // After ten longs the capacity is 12, and the thirteenth add raises it to 16.
    assertEquals(12, array.getCapacity)
    array += 10
    array += 11
    array += 12
    assertEquals(16, array.getCapacity)
    assertEquals(12, array(12))
    array.clear()
    // After clear, twenty new values are stored and read back in order.
    array ++= Array.tabulate[Long](20)(i => 100 + i)
    assertEquals(20, array.size)
    assertEquals((0 until 20).map(100L + _), (0 until 20).map(i => array(i)))
  }
}

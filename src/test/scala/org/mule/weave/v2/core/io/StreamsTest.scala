/*
 * Exercises the runtime's seekable input streams, the output streams that spill to disk, and the
 * memory and working-directory services behind them. Most tests build a context through
 * StreamsTest.ctx, where a small max_memory_allocation pushes data of more than a few bytes out of
 * memory and into temporary files. The tests then check positions, sizes, copies and spin-offs
 * against the patterned bytes from bytes(n). Each backing file is found through backendFile before
 * closing, so a test can assert whether the file is deleted on close or left in place.
 */
package org.mule.weave.v2.core.io

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Properties

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.OutputFileSizeExceeded
import org.mule.weave.v2.core.io.service.DefaultFileSystemService
import org.mule.weave.v2.core.io.service.DefaultWorkingDirectoryService
import org.mule.weave.v2.core.io.service.ManagedFileSystemService
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.ServiceManager
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.model.service.SimpleSettingsService
import org.mule.weave.v2.model.service.api.RandomAccessBytesConfiguration
import org.mule.weave.v2.module.reader.DefaultAutoPersistedOutputStream
import org.mule.weave.v2.module.reader.RandomAccessBytesAutoPersistedOutputStream

object StreamsTest {
  /** A context whose `com.garletia.dw.` settings are the given pairs. */
  def ctx(settings: (String, String)*): EvaluationContext = {
    // Each key gets the settings prefix before it is stored, so callers pass short names such as
    // max_memory_allocation, and the service map holds just this settings service.
    val props = new Properties()
    settings.foreach(s => props.setProperty("com.garletia.dw." + s._1, s._2))
    EvaluationContext(ServiceManager(Map[Class[_], Any](classOf[SettingsService] -> SimpleSettingsService(props))))
  }

  /**
   * Byte i is (i % 251).toByte, so read() at index 250 returns 250 and at index 251 returns 0,
   * which makes any position easy to check.
   */
  def bytes(n: Int): Array[Byte] = Array.tabulate[Byte](n)(i => (i % 251).toByte)

  /**
   * Reads byte by byte until -1, from wherever the stream currently stands.
   */
  def readAll(s: InputStream): Array[Byte] = {
    val out = new ByteArrayOutputStream()
    var b = s.read()
    while (b != -1) { out.write(b); b = s.read() }
    out.toByteArray
  }

  /**
   * Follows each DefaultSeekableStream delegate down to a RandomAccessBytesSeekableStream and
   * returns its backing file; the match covers only these two kinds.
   */
  def backendFile(s: SeekableStream): File = s match {
    case d: DefaultSeekableStream => backendFile(d.delegate)
    case r: RandomAccessBytesSeekableStream => r.backendFile.get
  }
}

class StreamsTest {
  import StreamsTest._

  @Test def smallInputStaysInMemoryAndLargeSpillsToATempFileDeletedOnClose(): Unit = {
    // With a 16-byte limit, 10 bytes stay in memory while 100 go to a file; delete_sync makes
    // closing delete the file before it returns, so the final check needs no wait.
    implicit val c: EvaluationContext = ctx("max_memory_allocation" -> "16", "workingdirectory.delete_sync" -> "true")
    val small = SeekableStream(new ByteArrayInputStream(bytes(10)), c)
    assertTrue(small.inMemoryStream())
    assertArrayEquals(bytes(10), readAll(small))

    val data = bytes(100)
    val large = SeekableStream(new ByteArrayInputStream(data), c)
    assertFalse(large.inMemoryStream())
    assertTrue(large.requireClose())
    // Reading byte 0, seeking to 40 and reading gives 40 and position 41; asking for size must not
    // move it.
    assertEquals(0, large.read())
    large.seek(40)
    assertEquals(40, large.read())
    assertEquals(41, large.position())
    assertEquals(100, large.size())
    assertEquals(41, large.position())
    val spin = large.spinOff()
    assertArrayEquals(data, readAll(spin.asInstanceOf[InputStream]))
    large.seek(95)
    // With a target, copyTo writes from the current position to the end, here the last 5 bytes,
    // and returns that target.
    assertArrayEquals(data.drop(95), large.copyTo(Some(new ByteArrayOutputStream())).asInstanceOf[ByteArrayOutputStream].toByteArray)
    large.seek(0)
    // Without a target, copyTo builds its own DefaultAutoPersistedOutputStream holding the bytes
    // from position 0.
    val copy = large.copyTo(None).asInstanceOf[DefaultAutoPersistedOutputStream]
    val copyIn = copy.toInputStream
    assertArrayEquals(data, readAll(copyIn))
    copyIn.close()
    val file = backendFile(large)
    assertTrue(file.exists())
    large.close()
    c.close()
    assertFalse(file.exists())
  }

  @Test def fileStreamReadsTheUserFileAndLeavesIt(): Unit = {
    val c = ctx()
    val file = Files.createTempFile("io-user", ".bin").toFile
    Files.write(file.toPath, bytes(300))
    // A stream on a caller's file reads it in place, and closing leaves the file and its 300
    // bytes.
    val s = SeekableStream(file, c)
    s.seek(250)
    assertEquals(250 % 251, s.read())
    assertEquals(300, s.size())
    s.close()
    assertTrue(file.exists())
    assertEquals(300, file.length())
    file.delete()
  }

  @Test def forwardSeekPastThePulledBytesReadsTheRightBytes(): Unit = {
    val c = ctx("max_memory_allocation" -> "16")
    val pipe = SeekableStream(new ByteArrayInputStream(bytes(100)), c)
    // Seeking to the end before any read must still give -1 on read, and seeking back to 60 must
    // return byte 60.
    pipe.seek(100)
    assertEquals(-1, pipe.read())
    pipe.seek(60)
    assertEquals(60, pipe.read())
    pipe.close()

    val ms = new HeapMemoryService(16, 64)
    val tmp = Files.createTempFile("io-raf", ".tmp").toFile
    // Seeking to 50 past what was pulled from the delegate must still read byte 50; with tmpFile
    // set and a deleting service, close removes tmp.
    val raf = new RandomAccessFileSeekableStream(new RandomAccessFile(tmp, "rw"), "raf", tmp, ms, delegateStream = Some(new ByteArrayInputStream(bytes(100))), tmpFile = Some(tmp), fileService = new DefaultWorkingDirectoryService(true))
    raf.seek(50)
    assertEquals(50, raf.read())
    raf.close()
    assertFalse(tmp.exists())

    val tmp2 = Files.createTempFile("io-raf", ".tmp").toFile
    val whole = new RandomAccessFileSeekableStream(new RandomAccessFile(tmp2, "rw"), "raf", tmp2, ms, delegateStream = Some(new ByteArrayInputStream(bytes(100))), tmpFile = Some(tmp2), fileService = new DefaultWorkingDirectoryService(true))
    // loadFully pulls the whole delegate and returns the count read, 100.
    assertEquals(100, whole.loadFully())
    whole.close()
  }

  @Test def lazyStreamIsBuiltOnFirstUseAndClosesWithTheDeleteFlag(): Unit = {
    val ms = new HeapMemoryService(16, 64)
    val tmp = Files.createTempFile("io-lazy", ".tmp").toFile
    var built = 0
    def provider(): SeekableStream = {
      built += 1
      new RandomAccessFileSeekableStream(new RandomAccessFile(tmp, "rw"), "lazy", tmp, ms, delegateStream = Some(new ByteArrayInputStream(bytes(10))), tmpFile = Some(tmp), fileService = new DefaultWorkingDirectoryService(true))
    }
    // Closing a lazy stream that was never read must not call the provider.
    new LazySeekableStream(() => provider()).close(true)
    assertEquals(0, built)
    val lazyStream = new LazySeekableStream(() => provider())
    assertEquals(0, lazyStream.read())
    // After close(false) tmp still exists, so it is deleted by hand.
    lazyStream.close(false)
    assertEquals(1, built)
    assertTrue(tmp.exists())
    tmp.delete()
  }

  @Test def readingASpinOffLeavesTheOriginalPosition(): Unit = {
    implicit val c: EvaluationContext = ctx("max_memory_allocation" -> "16")
    val data = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()".getBytes
    val s = SeekableStream(new ByteArrayInputStream(data), c)
    // Two reads leave s at 2; the spin-off's seek, read and copy must not move it, so the next
    // read gives 'c'.
    s.read(); s.read()
    val spin = s.spinOff()
    spin.seek(50)
    assertEquals(data(50), spin.read().toByte)
    assertEquals(2, s.position())
    spin.copyTo(None)
    assertEquals(2, s.position())
    assertEquals('c', s.read())
    s.close()
  }

  @Test def fastByteArrayOutputStreamCopiesFromAnOffset(): Unit = {
    val out = new FastByteArrayOutputStream(new HeapMemoryService(16, 4))
    out.write("hello world".getBytes)
    assertEquals("hello world", out.toString)
    val target = new Array[Byte](8)
    // toByteArray(target, from) copies from offset from as many bytes as fit: from 6 gives world,
    // and 4 slots from 2 give llo with its space.
    out.toByteArray(target, 6)
    assertEquals("world", new String(target, 0, 5))
    val small = new Array[Byte](4)
    out.toByteArray(small, 2)
    assertEquals("llo ", new String(small))
    out.toByteArray(small, 7)
    assertEquals("orld", new String(small))
  }

  @Test def autoPersistedOutputGoesToATempFilePastTheLimitAndIsReadBack(): Unit = {
    implicit val c: EvaluationContext = ctx("max_memory_allocation" -> "16", "workingdirectory.delete_sync" -> "true")
    val sm = c.serviceManager
    val inMemory = new DefaultAutoPersistedOutputStream(sm.fileSystemService, sm.memoryService, sm.settingsService)
    inMemory.write(bytes(16))
    // Exactly 16 bytes, the memory limit, still reads back from memory.
    assertTrue(inMemory.toInputStream.inMemoryStream())
    val out = new DefaultAutoPersistedOutputStream(sm.fileSystemService, sm.memoryService, sm.settingsService)
    out.write(bytes(10))
    // Bytes 10 to 29 of a 30-byte array continue the first 10; with the single 7 that is 31 bytes,
    // past the limit, so they go to a file.
    out.write(bytes(30), 10, 20)
    out.write(7)
    assertEquals(31, out.size())
    val in = out.toInputStream
    assertFalse(in.inMemoryStream())
    val file = backendFile(in)
    assertArrayEquals(bytes(30) :+ 7.toByte, readAll(in))
    in.close()
    assertFalse(file.exists())
  }

  @Test def outputLimitsRaiseOutputFileSizeExceeded(): Unit = {
    // The 10-byte limit lets 6 plus 4 through and rejects the eleventh byte; the helper's output
    // obeys it too and keeps its 10 bytes readable.
    implicit val c: EvaluationContext = ctx("workingdirectory.max_output_buffer_size" -> "10")
    val sm = c.serviceManager
    val limited = new LimitedOutputStreamWrapper(10, sm.settingsService).wrap(new ByteArrayOutputStream())
    limited.write(bytes(6))
    limited.write(bytes(4))
    assertThrows(classOf[OutputFileSizeExceeded], () => limited.write(1))
    val out = RandomAccessBytesHelper.newAutoPersistedOutputStream("output", sm.fileSystemService, sm.settingsService)
    out.write(bytes(10))
    val e = assertThrows(classOf[OutputFileSizeExceeded], () => out.write(1))
    assertTrue(e.getMessage.contains("10 bytes"), e.getMessage)
    val in = out.toInputStream
    assertArrayEquals(bytes(10), readAll(in))
    in.close()
  }

  @Test def pooledMemoryServiceReusesItsBuffersAndFallsBackToHeap(): Unit = {
    // Here the first take gets a direct buffer and the second a heap buffer; once both are
    // released, the next take returns the direct one, reset to position 0 with 32 bytes remaining.
    val ms = new PooledDirectMemoryService(32, 1, true, 64)
    val first = ms.take("a")
    assertTrue(first.isDirect)
    val second = ms.take("a")
    assertFalse(second.isDirect)
    first.put(1.toByte)
    ms.release(first, "a")
    ms.release(second, "a")
    val again = ms.take("a")
    assertSame(first, again)
    assertEquals(0, again.position())
    assertEquals(32, again.remaining())
  }

  @Test def workingDirectoryAndFileSystemServicesDeleteTheirFiles(): Unit = {
    val c = ctx("workingdirectory.delete_sync" -> "true")
    val wds = c.serviceManager.workingDirectoryService
    val f = wds.newBufferFile("input")
    assertTrue(f.getName.startsWith("dw-buffer-input-") && f.getName.endsWith(".tmp") && f.exists())
    assertTrue(wds.releaseBufferFile(f, true))
    assertFalse(f.exists())
    // Without delete_sync the file may be deleted later, so the test polls for up to five seconds.
    val async = DefaultWorkingDirectoryService(ctx().serviceManager.settingsService)
    val g = async.newBufferFile("output")
    assertTrue(async.releaseBufferFile(g, true))
    val deadline = System.currentTimeMillis() + 5000
    while (g.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertFalse(g.exists())

    for (fs <- Seq(DefaultFileSystemService(wds), new ManagedFileSystemService(DefaultFileSystemService(wds), RandomAccessBytesManager()))) {
      val rab = fs.newRandomAccessBytes(new RandomAccessBytesConfiguration("output"))
      rab.write("abc".getBytes)
      rab.write('d')
      rab.seek(1)
      val buf = ByteBuffer.allocate(8)
      // After abc and d the length is 4, and reading from position 1 returns the 3 bytes left.
      assertEquals(3, rab.read(buf))
      assertEquals(4, rab.getLength)
      val file = rab.asInstanceOf[FileBasedReadOnlyRandomAccessBytes].file
      // Closing a stream built over rab with true as its last argument must close rab and delete
      // its file, for both file system services.
      val stream = new DefaultRandomAccessBytesSeekableStream(rab, "t", new HeapMemoryService(16, 16), true)
      stream.close()
      assertTrue(rab.isClosed)
      assertFalse(file.exists())
    }
  }
}

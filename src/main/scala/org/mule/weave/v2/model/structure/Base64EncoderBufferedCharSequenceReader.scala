/*
 * Encodes a seekable byte stream to base64 one chunk at a time, tracking the byte offset reached.
 * Construction reads and encodes the first 3 bytes to answer emptiness. The reader caches that
 * chunk and hands it out once, when reading resumes at the offset just past those bytes; reset
 * rewinds there to replay it.
 */
package org.mule.weave.v2.model.structure

import java.util.Base64

import org.mule.weave.v2.core.io.{MemoryService, SeekableStream}
import org.mule.weave.v2.model.values.BinaryValue

/**
 * Counts source bytes consumed, not base64 characters produced.
 */
case class Base64EncoderBufferedCharSequenceReaderPosition(offset: Long) extends BufferedCharSequenceReaderPosition

object Base64EncoderBufferedCharSequenceReader {

  def apply(seekableStream: SeekableStream,
            memoryService: MemoryService,
            bufferSize: Int): Base64EncoderBufferedCharSequenceReader = {
    //We need to guarantee proper multiples of the buffer to read and write
    val base64BufferSize: Int = Math.max(3, (bufferSize / 3) * 3)
    new Base64EncoderBufferedCharSequenceReader(seekableStream, memoryService, base64BufferSize)
  }

}

/**
  * We will do lazy conversion of the seekableStream
  */
class Base64EncoderBufferedCharSequenceReader(seekableStream: SeekableStream,
                                              memoryService: MemoryService, bufferSize: Int) extends BufferedCharSequenceReader[Base64EncoderBufferedCharSequenceReaderPosition] {

  /**
   * Reused by every readChunk call, so its contents change on each read.
   */
  private val buffer = memoryService.newByteArray("Base64EncoderBufferedCharSequenceReader.readChunk", bufferSize)
  private var pos: Base64EncoderBufferedCharSequenceReaderPosition = new Base64EncoderBufferedCharSequenceReaderPosition(0)
  /**
   * Null until init runs; None means the stream was empty.
   */
  private var firstChunk: Option[String] = _
  /**
   * Offset just past the first chunk's bytes, e.g. 3, or 0 for an empty stream; the cache is
   * served only when pos equals it.
   */
  private var firstChunkPosition: Base64EncoderBufferedCharSequenceReaderPosition = _
  private var firstChunkRead: Boolean = false

  // Runs after pos is set, because the first read advances pos.
  init()

  private def init(): Unit = {
    // A separate 3-byte array reads exactly one base64 group; firstChunkPosition is still null
    // here, so readAndEncode goes straight to the stream.
    firstChunk = readAndEncode(new Array[Byte](3))
    firstChunkPosition = pos
  }

  def isEmpty: Boolean = {
    firstChunk.isEmpty
  }

  override def reset(): Unit = {
    if (pos.offset != 0) {
      firstChunkRead = false
      // Landing just past the cached bytes lets the next readChunk return the cache, then continue
      // from the stream.
      seek(firstChunkPosition)
    }
  }

  override def seek(position: Base64EncoderBufferedCharSequenceReaderPosition): Unit = {
    if (position.offset != pos.offset) {
      seekableStream.seek(position.offset)
      pos = position
    }
  }

  override def position(): Base64EncoderBufferedCharSequenceReaderPosition = {
    pos
  }

  override def readChunk(): Option[String] = {
    readAndEncode(buffer)
  }

  private def readAndEncode(buffer: Array[Byte]): Option[String] = {
    // Serves the cached first chunk once; pos stays put because its bytes were consumed during
    // init.
    if (!firstChunkRead && firstChunkPosition != null && pos.offset == firstChunkPosition.offset) {
      firstChunkRead = true
      firstChunk
    } else {
      val nRead: Int = seekableStream.read(buffer)
      if (nRead == -1) {
        None
      } else {
        pos = Base64EncoderBufferedCharSequenceReaderPosition(pos.offset + nRead)
        //The nRead is shorter and we need to encode the whole content
        val bytesRead = if (nRead < buffer.length) {
          java.util.Arrays.copyOfRange(buffer, 0, nRead)
        } else {
          buffer
        }
        val encoded = Base64.getEncoder.encodeToString(bytesRead)
        Some(encoded)
      }
    }
  }

  override def readAll(): String = {
    // Encodes the whole stream from offset 0 in one go and leaves pos at its end; the cached first
    // chunk is bypassed.
    seek(new Base64EncoderBufferedCharSequenceReaderPosition(0))
    val bytes = BinaryValue.getBytesFromSeekableStream(seekableStream, memoryService)
    val result = Base64.getEncoder.encodeToString(bytes)
    pos = new Base64EncoderBufferedCharSequenceReaderPosition(bytes.length)
    result
  }
}

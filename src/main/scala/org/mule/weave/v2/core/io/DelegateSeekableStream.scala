package org.mule.weave.v2.core.io

import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Creates a SeekabalBuffer based on a delegate
 */
trait DelegateSeekableStream extends InputStream with SeekableStream {

  var bufferOffset: Long = 0
  var bufferLimit: Int = 0
  /**
   * Lazy, so a buffer is only taken from the memory service on first use.
   */
  lazy val buffer: ByteBuffer = initByteBuffer

  def initByteBuffer: ByteBuffer

  //Loads bytes from the delegate into the buffer
  protected def loadFromDelegate(): Int

  //Resets delegate position to this position
  protected def seekDelegate(position: Long): Unit

  /**
   * Loads chunk after chunk from the current position until a load returns zero or less; only the
   * last chunk stays in the buffer.
   */
  def loadFully(): Long = {
    val initialPos = this.position()
    var pos = initialPos
    var result = 1
    while (result > 0) {
      result = this.reloadBuffer(pos)
      pos += Math.max(result, 0)
    }
    pos - initialPos
  }

  /**
   * bufferOffset is the stream position of buffer index 0; clear and then flip leave the buffer
   * readable from 0 up to the bytes just loaded.
   */
  def reloadBuffer(position: Long): Int = {
    this.bufferOffset = position
    buffer.clear()
    val result = loadFromDelegate()
    buffer.flip()
    // seek uses bufferLimit to decide whether a target position is already inside the buffer.
    bufferLimit = result
    result
  }

  /**
   * Reads up to len bytes of data into an array of bytes from this input stream.
   */
  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    assertNotClosed()
    var totalRead = 0
    var eof = false
    while (totalRead < len && !eof) {
      if (!buffer.hasRemaining) {
        //Need a reload
        reloadBuffer(position())
      }
      if (buffer.hasRemaining) {
        val toRead = Math.min(buffer.remaining(), len - totalRead)
        buffer.get(b, off + totalRead, toRead)
        totalRead += toRead
      } else {
        //No more values to read from the file
        eof = true
        // -1 is returned only when no byte was copied before the data ran out; a partial read
        // returns its count.
        if (totalRead == 0) {
          totalRead = -1
        }
      }
    }
    totalRead
  }

  /**
   * Reads the next byte of data from the input stream
   */
  override def read(): Int = {
    assertNotClosed()
    if (!buffer.hasRemaining) {
      //Need a reload
      val amount = reloadBuffer(position())
      if (amount < 0) {
        -1
      } else {
        // Masking maps the signed byte to 0..255, so a data byte of -1 reads as 255 and cannot be
        // mistaken for end of stream.
        buffer.get().toInt & 0xFF
      }
    } else {
      buffer.get().toInt & 0xFF
    }
  }

  /**
   * Returns the current offset in this stream.
   */
  override def position(): Long = this.bufferOffset + this.buffer.position()

  /**
   * Sets the offset, measured from the beginning of this stream,
   * at which the next read occurs.
   */
  override def seek(position: Long): Unit = {
    assertNotClosed()
    //If in range, change limit
    if (position >= bufferOffset && position <= bufferOffset + bufferLimit) {
      val bufferPosition = position - bufferOffset
      buffer.position(bufferPosition.toInt)
    } else {
      seekDelegate(position)
      reloadBuffer(position)
    }
  }

}

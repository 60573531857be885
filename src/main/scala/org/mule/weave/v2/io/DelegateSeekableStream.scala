package org.mule.weave.v2.io

import java.io.InputStream
import java.nio.ByteBuffer

/**
  * Simple delegate byffer to load data by demand to support raandom reads
  */
trait DelegateSeekableStream extends InputStream with SeekableStream {
  /**
    * Offset of the bufer and the stream
    */
  var bufferOffset: Long = 0

  /**
    * The limit of the buffer. How many bytes are valid
    */
  var bufferLimit: Int = 0

  /**
   * Being lazy, initByteBuffer runs on first access rather than during trait initialization, so it
   * can use state set up by the implementing class.
   */
  lazy val buffer: ByteBuffer = initByteBuffer

  def initByteBuffer: ByteBuffer

  /**
    * Loads data from the delegate to the buffer
    *
    * @return bytes read from the delegate
    */
  protected def loadFromDelegate(): Int

  protected def seekDelegate(position: Long): Unit

  def loadFully(): Long = {
    val initialPos: Long = position()
    var pos: Long = initialPos
    var result: Int = 1
    // The loop stops once loadFromDelegate returns 0 or less. Each pass overwrites the buffer, so
    // only the last chunk stays loaded. The result is the byte count from the starting position.
    while (result > 0) {
      result = reloadBuffer(pos)
      pos += Math.max(result, 0)
    }

    pos - initialPos
  }

  def reloadBuffer(position: Long): Int = {
    // The offset is set before loading so that position(), computed as offset plus buffer
    // position, matches the freshly loaded bytes.
    this.bufferOffset = position
    buffer.clear()
    val result: Int = loadFromDelegate()
    // The flip exposes exactly the bytes just written, from index 0.
    buffer.flip()
    this.bufferLimit = result
    result
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    assertNotClosed()

    var totalRead = 0
    var eof = false
    while (totalRead < len && !eof) {
      if (!buffer.hasRemaining) {
        reloadBuffer(position())
      }

      if (buffer.hasRemaining) {
        var toRead = Math.min(buffer.remaining(), len - totalRead)
        buffer.get(b, off + totalRead, toRead)
        totalRead += toRead
      } else {
        eof = true
        if (totalRead == 0) {
          // -1 is returned only when nothing was read. A partial read returns its count even if
          // the end was reached.
          totalRead = -1
        }
      }
    }

    totalRead
  }

  override def read(): Int = {
    assertNotClosed()

    if (!buffer.hasRemaining) {
      val amount = reloadBuffer(position())
      if (amount < 0) {
        -1
      } else {
        buffer.get() & 0xff
      }
    } else {
      buffer.get() & 0xff
    }
  }

  def position(): Long = {
    bufferOffset + buffer.position()
  }

  def seek(position: Long): Unit = {
    assertNotClosed()

    //Check whether we need to reload the buffer
    if (position < bufferOffset || position > bufferOffset + bufferLimit) {
      //Is out of bounds
      seekDelegate(position)
      // The delegate is moved first so the reload reads from the new position. A position equal to
      // offset plus limit stays in the buffer, and the next read reloads.
      reloadBuffer(position)
    } else {
      val bufferPosition = position - bufferOffset
      // For example, with bufferOffset 100, seeking to 130 sets the buffer position to 30.
      buffer.position(bufferPosition.toInt)
    }
  }
}

/*
 * Reads a ByteBuffer as a seekable stream, using the buffer's own position as the single cursor
 * for seek and reads.
 */
package org.mule.weave.v2.io

import java.io.InputStream
import java.nio.ByteBuffer

class ByteBufferSeekableStream(allocate: ByteBuffer) extends InputStream with SeekableStream {

  override def position(): Long = allocate.position()

  override def seek(position: Long): Unit = {
    allocate.position(position.toInt)
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    if (allocate.remaining() == 0) -1
    else {
      val startPosition = allocate.position()
      allocate.get(b, off, Math.min(len, allocate.remaining()))
      // With 3 bytes left and len 10, it copies 3 and returns 3.
      allocate.position() - startPosition
    }
  }

  override def read(): Int = {
    if (allocate.remaining() == 0) -1
    else allocate.get().asInstanceOf[Int] & 0xff
  }

  override def toString(): String = {
    new String(allocate.array())
  }

  override def inMemoryStream(): Boolean = true

  override def close(deleteFile: Boolean): Unit = close()

}

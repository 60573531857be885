/*
 * Reads a ByteBuffer as a seekable stream, using the buffer's own position as the single cursor
 * for seek and reads.
 */
package org.mule.weave.v2.io

import java.io.InputStream
import java.nio.ByteBuffer

class ByteBufferSeekableStream(byteBuffer: ByteBuffer) extends InputStream with SeekableStream {

  override def position(): Long = byteBuffer.position()

  override def seek(position: Long): Unit = {
    byteBuffer.position(position.toInt)
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    if (byteBuffer.remaining() == 0) -1
    else {
      val startPosition = byteBuffer.position()
      byteBuffer.get(b, off, Math.min(len, byteBuffer.remaining()))
      // With 3 bytes left and len 10, it copies 3 and returns 3.
      byteBuffer.position() - startPosition
    }
  }

  override def read(): Int = {
    if (byteBuffer.remaining() == 0) -1
    else byteBuffer.get() & 0xff
  }

  override def toString(): String = {
    new String(byteBuffer.array())
  }

  override def inMemoryStream(): Boolean = true

  override def close(deleteFile: Boolean): Unit = close()

}

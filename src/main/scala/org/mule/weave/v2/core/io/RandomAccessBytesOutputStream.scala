/*
 * Passes every write straight to a ReadWriteRandomAccessBytes and throws IOException once the
 * stream is closed. Closing only sets the volatile flag: the wrapped bytes are neither flushed nor
 * closed here, so their owner must release them.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

import java.io.IOException
import java.io.OutputStream

class RandomAccessBytesOutputStream(randomAccessBytes: ReadWriteRandomAccessBytes) extends OutputStream {

  @volatile
  private var closed: Boolean = false

  private def isOpen: Boolean = !closed

  private def ensureOpen(): Unit = {
    if (!isOpen) {
      throw new IOException(("Stream closed"))
    }
  }

  override def write(bytes: Array[Byte]) = {
    ensureOpen()
    randomAccessBytes.write(bytes)
  }

  override def write(bytes: Array[Byte], off: Int, len: Int) = {
    ensureOpen()
    randomAccessBytes.write(bytes, off, len)
  }

  override def write(b: Int) = {
    ensureOpen()
    randomAccessBytes.write(b)
  }

  override def close() = {
    if (!closed) {
      // The flag is checked again inside the lock, so close can be called twice or from several
      // threads without harm.
      this.synchronized {
        if (!closed) {
          closed = true
        }
      }
    }
  }
}

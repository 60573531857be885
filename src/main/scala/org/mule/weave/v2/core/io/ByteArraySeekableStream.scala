/*
 * Serves reads from a fixed in-memory byte array through one Int cursor that seek sets and each
 * read advances. spinOff returns an independent reader over the same array starting at offset
 * zero. copyTo with no target wraps this stream in a read-only persisted output stream instead of
 * copying bytes.
 */
package org.mule.weave.v2.core.io

import java.io.InputStream
import java.io.OutputStream

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.reader.ReadOnlyByteArrayAutoPersistedOutputStream

/**
  * Seekable inputStream from an in memory byte array
  */
class ByteArraySeekableStream(val bytes: Array[Byte]) extends InputStream with SeekableStream {

  // current offset
  private var pos: Int = 0

  override def position(): Long = pos

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = new ByteArraySeekableStream(bytes)

  override def seek(newPosition: Long): Unit = {
    pos = newPosition.toInt
  }

  override def read(): Int = {
    // Any position at or past the array end, including one set by seek, makes reads report end of
    // stream.
    if (pos >= streamLength()) {
      -1
    } else {
      // Masking turns the signed byte into 0..255, so byte -1 returns 255 and is not mistaken for
      // end of stream.
      val ret = 0xff & bytes(pos)
      pos += 1
      ret
    }
  }

  override def read(b: Array[Byte], off: Int, length: Int): Int = {
    if (b == null) {
      throw new NullPointerException
    } else if (off < 0 || length < 0 || length > b.length - off) {
      throw new IndexOutOfBoundsException
    }

    if (pos >= streamLength()) {
      -1
    } else {
      var len = length
      // Clamps to the bytes left: with 10 bytes, pos 7 and length 5, only 3 are copied.
      val avail = streamLength() - pos
      if (len > avail) {
        len = avail
      }
      // A zero-length request returns 0, not -1.
      if (len <= 0) {
        0
      } else {
        System.arraycopy(bytes, pos, b, off, len)
        pos += len
        len
      }
    }
  }

  /**
   * Decodes the bytes with the platform default charset.
   */
  override def toString(): String = new String(bytes, 0, streamLength())

  override def inMemoryStream(): Boolean = true

  def streamLength(): Int = bytes.length

  override def size(): Long = streamLength()

  override def close(deleteFile: Boolean): Unit = this.close()

  override def copyTo(mayBeTarget: Option[OutputStream])(implicit ctx: EvaluationContext): OutputStream = {
    mayBeTarget match {
      case Some(value) => super.copyTo(mayBeTarget)
      case None => new ReadOnlyByteArrayAutoPersistedOutputStream(this)
    }
  }
}

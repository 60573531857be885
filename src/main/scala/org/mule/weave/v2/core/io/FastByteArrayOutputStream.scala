package org.mule.weave.v2.core.io

import java.io.{IOException, OutputStream, UnsupportedEncodingException}
import java.util

/**
 * We need a custom output stream that won't do synchronization like the ByteArrayOutputStream, offers the same functionality
 * that we use in DataWeave for handling OutputStreams
 *
 */
class FastByteArrayOutputStream(memoryService: MemoryService) extends OutputStream {
  /**
   * Number of valid bytes in buf; bytes at index count and beyond are leftovers and never part of
   * the output.
   */
  var count = 0
  /**
   * The buffer where data is stored.
   */
  var buf: Array[Byte] = memoryService.byteArrayBuffer("FastByteArrayOutputStream")

  /**
   * Does nothing: buf and count stay intact, and the stream can still be written and read after
   * close.
   */
  override def close(): Unit = {

  }

  /**
   * Resets the count field of this byte array output stream to zero,
   * so that all currently accumulated output in the output stream is
   * discarded. The output stream can be used again, reusing the already
   * allocated buffer space.
   *
   */
  def reset(): Unit = {
    // Keeps buf and its capacity; old bytes stay in the array until overwritten, but count hides
    // them.
    count = 0
  }

  /**
   * Returns the current size of the buffer.
   *
   * @return the value of the `count` field, which is the number
   *         of valid bytes in this output stream.
   * @see java.io.ByteArrayOutputStream#count
   */
  def size(): Int = count

  /**
   * Creates a newly allocated byte array. Its size is the current
   * size of this output stream and the valid contents of the buffer
   * have been copied into it.
   *
   * @return the current contents of this output stream, as a byte array.
   * @see java.io.ByteArrayOutputStream#size()
   */
  def toByteArray: Array[Byte] = {
    //In this case we cannot reuse the buffer from the pool
    val newBuf = memoryService.newByteArray("FastByteArrayOutputStream.toByteArray", count)
    // Copies only the count valid bytes, so the result does not change when this stream is written
    // to again.
    System.arraycopy(buf, 0, newBuf, 0, count)
    newBuf
  }

  /**
   * Converts the buffer's contents into a string decoding bytes using the
   * platform's default character set. The length of the new `String`
   * is a function of the character set, and hence may not be equal to the
   * size of the buffer.
   *
   * <p> This method always replaces malformed-input and unmappable-character
   * sequences with the default replacement string for the platform's
   * default character set. The [[java.nio.charset.CharsetDecoder]]
   * class should be used when more control over the decoding process is
   * required.
   *
   * @return String decoded from the buffer's contents.
   */
  override def toString(): String = new String(buf, 0, count)

  /**
   * Converts the buffer's contents into a string by decoding the bytes using
   * the specified [[java.nio.charset.Charset charsetName]]. The length of
   * the new `String` is a function of the charset, and hence may not be
   * equal to the length of the byte array.
   *
   * <p> This method always replaces malformed-input and unmappable-character
   * sequences with this charset's default replacement string. The [[java.nio.charset.CharsetDecoder]]
   * class should be used when more control over the decoding process is
   * required.
   *
   * @param enc the name of a supported
   *            [[java.nio.charset.Charset charset]]
   * @return String decoded from the buffer's contents.
   * @throws UnsupportedEncodingException if the named charset is not supported
   */
  @throws[UnsupportedEncodingException]
  def toString(enc: String): String = new String(buf, 0, count, enc)

  /**
   * Writes `len` bytes from the specified byte array
   * starting at offset `off` to this byte array output stream.
   *
   * @param b   the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   */
  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    // A len of zero or less writes nothing; bad off or len values surface as exceptions from
    // System.arraycopy.
    if (len > 0) {
      ensureCapacity(count + len)
      System.arraycopy(b, off, buf, count, len)
      count += len
    }
  }

  /**
   * Writes the specified byte to this byte array output stream.
   *
   * @param b the byte to be written.
   */
  override def write(b: Int): Unit = {
    ensureCapacity(count + 1)
    // Keeps only the low 8 bits of b, so 300 is stored as 44.
    buf(count) = b.toByte
    count += 1
  }

  /**
   * Writes the complete contents of this byte array output stream to
   * the specified output stream argument, as if by calling the output
   * stream's write method using `out.write(buf, 0, count)`.
   *
   * @param out the output stream to which to write the data.
   * @throws IOException if an I/O error occurs.
   */
  @throws[IOException]
  def writeTo(out: OutputStream): Unit = out.write(buf, 0, count)

  private def ensureCapacity(minCapacity: Int): Unit = { // overflow-conscious code
    if (minCapacity - buf.length > 0) grow(minCapacity)
  }

  /**
   * Growth stops 8 below Int.MaxValue unless the requested size itself is larger.
   */
  private val MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8

  /**
   * Increases the capacity to ensure that it can hold at least the
   * number of elements specified by the minimum capacity argument.
   *
   * @param minCapacity the desired minimum capacity
   */
  private def grow(minCapacity: Int): Unit = { // overflow-conscious code
    val oldCapacity = buf.length
    // Doubling keeps repeated appends from copying on every write. For example, an 8192-byte
    // buffer grows to 16384 for a 10000-byte write, but to 20000 for a 20000-byte write.
    var newCapacity = oldCapacity << 1
    if (newCapacity - minCapacity < 0) newCapacity = minCapacity
    if (newCapacity - MAX_ARRAY_SIZE > 0) newCapacity = hugeCapacity(minCapacity)
    buf = util.Arrays.copyOf(buf, newCapacity)
  }

  private def hugeCapacity(minCapacity: Int) = {
    // A negative minCapacity means count plus the new bytes wrapped past Int.MaxValue, so no array
    // can hold the data.
    if (minCapacity < 0) { // overflow
      throw new OutOfMemoryError()
    }
    if (minCapacity > MAX_ARRAY_SIZE) {
      Integer.MAX_VALUE
    } else {
      MAX_ARRAY_SIZE
    }
  }

  /**
   * Copies the internal buffer to the provided byte array
   *
   */
  def toByteArray(b: Array[Byte], offset: Int): Unit = {
    if (offset >= count) {
      throw new IndexOutOfBoundsException()
    }
    System.arraycopy(buf, offset, b, 0, Math.min(count - offset, b.length))
  }

  /**
   * Allows to retrieve the underlaying buffer of bytes
   *
   */
  def getBuffer: Array[Byte] = {
    // Returns the live internal array, not a copy; only the first count bytes are valid, and a
    // later write that grows the stream replaces buf, leaving this reference stale.
    buf
  }

}

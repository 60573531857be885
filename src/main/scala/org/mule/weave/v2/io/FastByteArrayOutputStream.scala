package org.mule.weave.v2.io

import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException

/**
  * A non synchronized implementaion of a ByteArrayOutputStream
  */
class FastByteArrayOutputStream(memoryService: MemoryService) extends OutputStream {

  /**
    * The buffer where data is stored.
    */
  var buf: Array[Byte] = memoryService.byteArrayBuffer("FastByteArrayOutputStream")

  /**
    * The number of valid bytes in the buffer.
    */
  var count: Int = _

  /**
    * <p>
    * JVM imposes a limit on the maximum length of arrays :</p>
    * <blockquote>
    * <pre>
    * Some Java Virtual Machine implementations have an implementation limit on
    * the maximum length of arrays that may be created by a Java program. An
    * implementation will not allocate an array with more than the implementation
    * limit number of components. If an application tries to allocate an array
    * with more components than the limit, the JVM will throw an OutOfMemoryError.
    * </pre>
    * </blockquote>
    */
  private val MAX_ARRAY_SIZE: Int = Integer.MAX_VALUE - 8

  /**
    * Closing a { @code FastByteArrayOutputStream} has no effect. The methods in
    * this class can be called after the stream has been closed without
    * generating an { @code IOException}.
    *
    */
  override def close(): Unit = {
  }

  /**
    * Resets the byte array buffer.
    */
  def reset(): Unit = {
    // Only the count is reset. The array keeps its grown size and old bytes, which later writes
    // overwrite.
    count = 0
  }

  /**
    * Returns the current byte array length.
    *
    * @return the number of valid bytes in this buffer
    */
  def size(): Int = count

  /**
    * Returns a Byte Array with the current value of the buffer.
    *
    * @return the current contents of this output stream, as a byte array
    * @see java .io.ByteArrayOutputStream#toByteArray ()
    */
  def toByteArray: Array[Byte] = {
    // The copy is sized to count, so spare capacity and stale bytes past count are never returned.
    val buf: Array[Byte] = memoryService.newByteArray("FastByteArrayOutputStream.toByteArray", count)
    System.arraycopy(this.buf, 0, buf, 0, count)
    buf
  }

  override
  def toString(): String = {
    // This decodes with the platform default charset.
    new String(buf, 0, count)
  }

  /**
    * Converts input data to a string according to the specified character
    * encoding.
    *
    * @param enc the name of the character encoding
    * @return the string converted from the byte array
    */
  @throws[UnsupportedEncodingException]
  def toString(enc: String): String = new String(buf, 0, count, enc)

  /**
    * Writes an array to the byte array output stream.
    *
    * @param b   the data to be written
    * @param off the start offset in the data
    * @param len the number of bytes to write
    */
  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    // A zero or negative len writes nothing. off is not checked here, and arraycopy throws if off
    // and len fall outside b.
    if (len > 0) {
      ensureCapacity(count + len)
      System.arraycopy(b, off, buf, count, len)
      count += len
    }
  }

  /**
    * Writes a byte to the byte array output stream.
    *
    * @param b the byte to be written
    */
  override def write(b: Int): Unit = {
    ensureCapacity(count + 1)
    buf(count) = b.toByte
    count += 1
  }

  /**
    * Writes the entire contents of this byte stream to the specified output
    * stream.
    *
    * @param out the output stream to write to
    * @throws IOException if an I/O error occurs,
    *                     such as if the stream is closed
    */
  @throws[IOException]
  def writeTo(out: OutputStream): Unit = {
    // Only the first count bytes are written, never the spare capacity.
    out.write(buf, 0, count)
  }

  private def ensureCapacity(minCapacity: Int): Unit = { // overflow-conscious code
    // The comparison is done by subtraction so that a count + len that overflowed to a negative
    // value still reaches grow, where hugeCapacity throws OutOfMemoryError.
    if (minCapacity - buf.length > 0) grow(minCapacity)
  }

  /**
    * Increases the capacity to ensure that it can hold at least the number of
    * elements specified by the minimum capacity argument.
    *
    * @param minCapacity the desired minimum capacity
    * @throws OutOfMemoryError if { @code minCapacity < 0}. This is
    *                          interpreted as a request for the unsatisfiably large capacity
    *                          { @code (long) Integer.MAX_VALUE + (minCapacity - Integer.MAX_VALUE)}.
    */
  private def grow(minCapacity: Int): Unit = { // overflow-conscious code
    val oldCapacity: Int = buf.length
    // Doubling is the default. For example, 8192 becomes 16384, and a shift that overflows goes
    // negative and is replaced below.
    var newCapacity: Int = oldCapacity << 1
    // If doubling is not enough, the exact need is used. For example, an 8192 buffer that needs
    // 20000 grows to 20000.
    if (newCapacity - minCapacity < 0) newCapacity = minCapacity
    // Growth is capped near the JVM array limit instead of doubling past it.
    if (newCapacity - MAX_ARRAY_SIZE > 0) newCapacity = hugeCapacity(minCapacity)
    buf = java.util.Arrays.copyOf(buf, newCapacity)
  }

  private def hugeCapacity(minCapacity: Int): Int = {
    if (minCapacity < 0) { // overflow
      throw new OutOfMemoryError
    }
    // Integer.MAX_VALUE is used only when the request itself exceeds MAX_ARRAY_SIZE. Otherwise the
    // cap is MAX_ARRAY_SIZE.
    if ((minCapacity > MAX_ARRAY_SIZE)) Integer.MAX_VALUE
    else MAX_ARRAY_SIZE
  }

  /**
    * Copies buffered bytes, starting at the given offset, into the given array
    * when the remaining content is longer than that array.
    */
  def toByteArray(b: Array[Byte], offset: Int): Unit = {
    if (offset >= b.length) {
      throw new IndexOutOfBoundsException()
    }
    val len = count - offset
    if (len > b.length) {
      System.arraycopy(this.buf, offset, b, 0, b.length)
    }
  }

  def getBuffer: Array[Byte] = {
    // This returns the live array, not a copy. Only the first count bytes are valid, and a later
    // write that grows the buffer replaces this array.
    buf
  }
}

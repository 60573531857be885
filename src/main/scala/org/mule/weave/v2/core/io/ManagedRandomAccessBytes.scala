/*
 * Wraps random-access byte stores in decorators that pass every call straight through to the store
 * they hold. The private classes form two ladders, plain and file-based, where each read-write
 * wrapper builds on the matching read-only one and adds write forwarding. Callers only reach them
 * through the apply overloads, which return the wrapper typed as the store's own interface. The
 * wrapper holds the store given to it, so closing either one reaches the same underlying bytes.
 */
package org.mule.weave.v2.core.io

import java.nio.ByteBuffer

import org.mule.weave.v2.model.service.api.{ReadOnlyRandomAccessBytes, ReadWriteRandomAccessBytes}

import java.io.File

object ManagedRandomAccessBytes {

  private class ManagedReadOnlyRandomAccessBytes(delegate: ReadOnlyRandomAccessBytes) extends ReadOnlyRandomAccessBytes {
    override def isClosed: Boolean = delegate.isClosed

    override def getName: String = delegate.getName

    override def getLength: Long = delegate.getLength

    override def seek(position: Long): Unit = delegate.seek(position)

    override def read(buffer: ByteBuffer): Int = delegate.read(buffer)

    override def read(buffer: ByteBuffer, position: Long): Int = delegate.read(buffer, position)

    override def close(): Unit = delegate.close()
  }

  /**
   * Read and close calls come from the read-only wrapper, which gets the same delegate, and this
   * class only adds the write calls.
   */
  private class ManagedReadWriteRandomAccessBytes(delegate: ReadWriteRandomAccessBytes) extends ManagedReadOnlyRandomAccessBytes(delegate) with ReadWriteRandomAccessBytes {

    override def write(bytes: Array[Byte]): Unit = delegate.write(bytes)

    override def write(buffer: ByteBuffer): Int = delegate.write(buffer)

    override def write(bytes: Array[Byte], off: Int, len: Int): Unit = delegate.write(bytes, off, len)

    override def write(byte: Int): Unit = delegate.write(byte)
  }

  /**
   * Adds the file handle and the close-and-delete calls to the forwarded read calls.
   */
  private class ManagedFileBasedReadOnlyRandomAccessBytes(delegate: FileBasedReadOnlyRandomAccessBytes) extends ManagedReadOnlyRandomAccessBytes(delegate) with FileBasedReadOnlyRandomAccessBytes {

    override def file: File = delegate.file

    override def markDeleteFileOnClose(): Unit = delegate.markDeleteFileOnClose()

    override def closeAndDeleteFile(deleteFile: Boolean): Unit = delegate.closeAndDeleteFile(deleteFile)

    override def closeSync(): Unit = delegate.closeSync()
  }

  /**
   * A class can have only one superclass, so this extends the file-based read-only wrapper and
   * repeats the write forwarding instead of reusing ManagedReadWriteRandomAccessBytes.
   */
  private class ManagedFileBasedReadWriteRandomAccessBytes(delegate: FileBasedReadWriteRandomAccessBytes) extends ManagedFileBasedReadOnlyRandomAccessBytes(delegate) with FileBasedReadWriteRandomAccessBytes {

    override def write(bytes: Array[Byte]): Unit = delegate.write(bytes)

    override def write(buffer: ByteBuffer): Int = delegate.write(buffer)

    override def write(bytes: Array[Byte], off: Int, len: Int): Unit = delegate.write(bytes, off, len)

    override def write(byte: Int): Unit = delegate.write(byte)
  }

  /**
   * Scala picks the overload from the argument's declared type at compile time, so that type
   * decides which wrapper and which methods the caller gets back.
   */
  def apply(randomAccessBytes: ReadWriteRandomAccessBytes): ReadWriteRandomAccessBytes = new ManagedReadWriteRandomAccessBytes(randomAccessBytes)

  def apply(randomAccessBytes: FileBasedReadOnlyRandomAccessBytes): FileBasedReadOnlyRandomAccessBytes = new ManagedFileBasedReadOnlyRandomAccessBytes(randomAccessBytes)

  def apply(randomAccessBytes: FileBasedReadWriteRandomAccessBytes): FileBasedReadWriteRandomAccessBytes = new ManagedFileBasedReadWriteRandomAccessBytes(randomAccessBytes)

}

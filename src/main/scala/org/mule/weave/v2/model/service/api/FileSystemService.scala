/*
 * Declares a service that creates read-write random-access byte stores from a configuration
 * holding a prefix; the read-only trait gives length, seek and reads at the current or a given
 * position, and the writable one adds writes.
 */
package org.mule.weave.v2.model.service.api

import java.nio.ByteBuffer

class RandomAccessBytesConfiguration(val prefix: String)

trait FileSystemService {

  def newRandomAccessBytes(configuration: RandomAccessBytesConfiguration): ReadWriteRandomAccessBytes

}

trait ReadOnlyRandomAccessBytes extends AutoCloseable {

  def isClosed: Boolean

  def getName: String;

  def getLength: Long

  def seek(position: Long): Unit

  def read(buffer: ByteBuffer): Int

  def read(buffer: ByteBuffer, position: Long): Int

}

trait ReadWriteRandomAccessBytes extends ReadOnlyRandomAccessBytes {

  def write(bytes: Array[Byte]): Unit

  def write(buffer: ByteBuffer): Int

  def write(bytes: Array[Byte], off: Int, len: Int): Unit

  def write(byte: Int): Unit

}

/*
 * Gives out a new off-heap buffer of fixed capacity on every take; release keeps nothing, so
 * buffers are never reused.
 */
package org.mule.weave.v2.core.io
import java.nio.ByteBuffer

/**
  * Implementation for [[MemoryService]] that uses allocate direct !!
  */
class DirectMemoryService(capacity: Int) extends MemoryService {
  override def take(id: String): ByteBuffer = ByteBuffer.allocateDirect(capacity)

  override def release(byteBuffer: ByteBuffer, id: String): Unit = {}
}

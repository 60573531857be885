package org.mule.weave.v2.core.io

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger

class ByteBufferPool(val _capacity: Int, val _maxSize: Int) {

  private final val _queue = new ConcurrentLinkedDeque[ByteBuffer]
  private val amount = new AtomicInteger()

  /**
    * Takes a ByteBuffer. Will be always clear before it's returned.
    *
    * If there is no available ByteBuffer, a new one will be returned
    * while the pool is under its maximum size; otherwise null is returned.
    *
    * @return a clear ByteBuffer, or null
    */
  def take(): ByteBuffer = {
    val buffer = queuePoll()
    // There is no buffer available
    if (buffer == null) {
      // The slot is reserved by incrementing first, so concurrent callers cannot both pass the
      // check. On overflow the reservation is undone. The count tracks buffers created and is
      // never lowered by release.
      if (amount.incrementAndGet() <= _maxSize) {
        ByteBuffer.allocateDirect(_capacity)
      } else {
        amount.decrementAndGet()
        null
      }
    } else {
      // Released buffers carry limit 0, so the full capacity must be restored before reuse.
      buffer.limit(_capacity)
      buffer
    }
  }

  /**
    * Returns a ByteBuffer into circulation. There is no
    * any guarantee that this ByteBuffer will be the same
    * that it's given to the next take call.
    *
    * It will clear the given buffer.
    */
  def release(buffer: ByteBuffer): Unit = {
    queueOffer(buffer)
  }

  def size(): Int = _queue.size()

  private def queuePoll(): ByteBuffer = {
    _queue.poll()
  }

  private def queueOffer(buffer: ByteBuffer): Unit = {
    clear(buffer)
    // Releases go to the head and polls take from the head, so the most recently released buffer
    // is reused first.
    _queue.offerFirst(buffer)
  }

  def clear(buffer: ByteBuffer): Unit = {
    buffer.clear()
    // With limit 0, a pooled buffer shows no remaining bytes until take restores its limit.
    buffer.limit(0)
  }

  def isEmpty: Boolean = _queue.isEmpty
}

package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.EvaluationContext

import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels

class SpinOffDelegateSeekableStream(val delegate: SeekableStream, memoryService: MemoryService) extends InputStream with DelegateSeekableStream {

  override def id(): String = {
    s"SpinOff-${delegate.id()}"
  }

  /**
   * The delegate must also be an InputStream, or the cast fails on the first load.
   */
  lazy final val delegateChanel = Channels.newChannel(delegate.asInstanceOf[InputStream])

  override def inMemoryStream(): Boolean = delegate.inMemoryStream()

  override def size(): Long = delegate.size()

  /**
   * Other readers of the delegate may have moved it, so the delegate is re-positioned to this
   * stream's position before every read, and put back where it was after it.
   */
  override protected def loadFromDelegate(): Int = {
    val p = delegate.position()
    delegate.seek(position)
    try delegateChanel.read(buffer) finally delegate.seek(p)
  }

  /**
    * There is no need to spin off the stream twice.
    */

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = delegate.spinOff()

  override protected def seekDelegate(position: Long): Unit = {
    assertNotClosed()
  }

  override def copyTo(mayBeTarget: Option[OutputStream])(implicit ctx: EvaluationContext): OutputStream = {
    // always copy to from the start, and leave the original stream where it was
    val p = delegate.position()
    delegate.seek(0)
    // A spin-off opened partway through still copies the whole content.
    try delegate.copyTo(mayBeTarget) finally delegate.seek(p)
  }

  override def initByteBuffer: ByteBuffer = {
    // When using a Spin off, there are not chunks, there is a unique off heap buffer
    // That needs to be cached and reused
    val byteBuffer = memoryService.take(id())
    // Set the buffer into read mode
    byteBuffer.flip()
    byteBuffer
  }

  override def requireClose(): Boolean = true

  override def close(deleteFile: Boolean): Unit = {
    // We ignore the delete file option for the spin off as the original stream is the responsible of deleting the file
    // when present
    close()
  }

  override def close(): Unit = {
    // The guard releases the buffer only once, even if close is called repeatedly.
    if (!isClosed()) {
      super.close()
      memoryService.release(buffer, id())
    }
  }

}

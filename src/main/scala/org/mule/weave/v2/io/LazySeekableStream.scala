/*
 * Wraps a stream provider so the real stream is built only when first needed, then forwards every
 * operation to it. Reads, seeks and copies all act on that one cached delegate.
 */
package org.mule.weave.v2.io

import org.mule.weave.v2.model.EvaluationContext

import java.io.InputStream
import java.io.OutputStream

/**
  * A delegate [[SeekableStream]] that lazily creates the stream when it's first accessed.
  */
class LazySeekableStream(streamProvider: () => SeekableStream) extends InputStream with SeekableStream {

  /**
   * The provider runs once, on first use of any member, even position or close.
   */
  lazy val delegate: SeekableStream = streamProvider()

  override def position(): Long = delegate.position()

  override def seek(position: Long): Unit = delegate.seek(position)

  override def inMemoryStream(): Boolean = delegate.inMemoryStream()

  override def size(): Long = delegate.size()

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = delegate.spinOff()

  override def close(deleteFile: Boolean): Unit = delegate.close(deleteFile)

  /**
   * Throws ClassCastException if the provided stream is not an InputStream.
   */
  override def read(): Int = delegate.asInstanceOf[InputStream].read()

  override def resetStream(): Unit = delegate.resetStream()

  override def requireClose(): Boolean = delegate.requireClose()

  override def copyTo(mayBeTarget: Option[OutputStream])(implicit ctx: EvaluationContext): OutputStream = delegate.copyTo(mayBeTarget)
}

/*
 * Defers building the wrapped seekable stream until something first needs it, then forwards every
 * read, seek and copy call to it. The lazy delegate calls the provider once and sets a volatile
 * flag, and close checks that flag so closing a stream that was never used does not build it just
 * to close it.
 */
package org.mule.weave.v2.core.io

import java.io.{InputStream, OutputStream}

import org.mule.weave.v2.model.EvaluationContext

class LazySeekableStream(streamProvider: () => SeekableStream) extends InputStream with SeekableStream {

  /**
   * Any forwarded call except close forces this block, so the provider runs on first use, and
   * Scala's lazy val keeps it to one successful run even across threads.
   */
  lazy val delegate: SeekableStream = {
    val stream = streamProvider()
    created = true
    stream
  }

  @volatile
  private var created = false

  override def position(): Long = delegate.position()

  override def seek(position: Long): Unit = delegate.seek(position)

  override def inMemoryStream(): Boolean = delegate.inMemoryStream()

  override def size(): Long = delegate.size()

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = delegate.spinOff()

  /**
   * When nothing was ever read, the flag is still false and close does nothing, leaving the
   * provider unused.
   */
  override def close(deleteFile: Boolean): Unit = if (created) delegate.close(deleteFile)

  override def read(): Int = delegate.read()

  override def requireClose(): Boolean = delegate.requireClose()

  override def copyTo(mayBeTarget: Option[OutputStream])(implicit ctx: EvaluationContext): OutputStream = delegate.copyTo(mayBeTarget)

  override def read(b: Array[Byte]): Int = delegate.read(b)

  override def read(b: Array[Byte], off: Int, len: Int): Int = delegate.read(b, off, len)

  override def skip(n: Long): Long = delegate.skip(n)

  override def available(): Int = delegate.available()

  override def mark(readlimit: Int): Unit = delegate.mark(readlimit)

  override def reset(): Unit = delegate.reset()

  override def markSupported(): Boolean = delegate.markSupported()

  override def canBeConsumedMultipleTimes(): Boolean = delegate.canBeConsumedMultipleTimes()
}

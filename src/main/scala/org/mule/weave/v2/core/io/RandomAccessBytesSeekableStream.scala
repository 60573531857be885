/*
 * Mixes InputStream with DelegateSeekableStream over a ReadOnlyRandomAccessBytes. Seeks go to the
 * bytes after a closed check, closing is left to doClose in the implementer, and spinOff wraps
 * this stream in a SpinOffDelegateSeekableStream that uses the context's memory service.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.api.ReadOnlyRandomAccessBytes

import java.io.File
import java.io.InputStream

trait RandomAccessBytesSeekableStream extends InputStream with DelegateSeekableStream {

  def randomAccessBytes: ReadOnlyRandomAccessBytes

  def backendFile: Option[File] = {
    randomAccessBytes match {
      // Only file-backed bytes expose a file; in-memory ones give None.
      case fileBaked: FileBasedReadOnlyRandomAccessBytes => Some(fileBaked.file)
      case _                                             => None
    }
  }

  override protected def seekDelegate(position: Long): Unit = {
    assertNotClosed()
    randomAccessBytes.seek(position)
  }

  def isOpen: Boolean = {
    !isClosed()
  }

  /**
   * Returns false whether or not a file backs the bytes.
   */
  override def inMemoryStream(): Boolean = false

  override def close(deleteFile: Boolean): Unit = {
    doClose(deleteFile)
  }

  protected def doClose(deleteFile: Boolean): Unit

  override def spinOff()(implicit ctx: EvaluationContext): SeekableStream = {
    new SpinOffDelegateSeekableStream(this, ctx.serviceManager.memoryService)
  }

}

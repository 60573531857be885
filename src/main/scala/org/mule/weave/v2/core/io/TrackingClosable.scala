/*
 * Mixes a volatile closed flag into any AutoCloseable. assertNotClosed throws IOException after
 * close, and its cause shows who closed the stream when tracking is on.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.core.RuntimeConfigProperties

import java.io.IOException

trait TrackingClosable extends AutoCloseable {

  private var closerResponsible: Exception = _

  @volatile
  private var closed: Boolean = false

  override def close(): Unit = {
    if (RuntimeConfigProperties.TRACK_CURSOR_CLOSE) {
      // Records the closing caller's stack trace. Without tracking, the cause stays null, and a
      // later close overwrites the previous trace.
      closerResponsible = new Exception("Responsible for closing the stream.")
    }
    this.closed = true
  }

  @inline
  def assertNotClosed(): Unit = {
    if (closed) {
      throw new IOException("Resource already closed. Please enable system property `-Dcom.garletia.dw.track.cursor.close=true` to have more detailed information.", closerResponsible)
    }
  }

  @inline
  def isClosed(): Boolean = closed
}

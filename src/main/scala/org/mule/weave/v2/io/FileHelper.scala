package org.mule.weave.v2.io

import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.module.reader.LimitedOutputStream

import java.io.OutputStream

/**
 * Every stream passed to wrap gets the same maxSize, and settingsService is handed on to
 * LimitedOutputStream. How the limit is enforced is decided by LimitedOutputStream, not here.
 */
class LimitedOutputStreamWrapper(maxSize: Long, settingsService: SettingsService) extends OutputStreamWrapper {
  /**
    * Wraps an output stream with other outputString
    *
    * @param os the stream to be wrapped
    * @return the resultant output stream
    */
  override def wrap(os: OutputStream): OutputStream = new LimitedOutputStream(os, maxSize)(settingsService)
}

/**
  * Default wrapper that does not wrap but just return the stream
  */
class DefaultOutputStreamWrapper() extends OutputStreamWrapper {
  /**
    * Wraps an output stream with other outputString
    *
    * @param os the stream to be wrapped
    * @return the resultant output stream
    */
  override def wrap(os: OutputStream): OutputStream = os
}

/**
  * A way to wrap an output stream with a wrapper
  */
trait OutputStreamWrapper {

  /**
    * Wraps an output stream with other outputString
    *
    * @param os the stream to be wrapped
    * @return the resultant output stream
    */
  def wrap(os: OutputStream): OutputStream
}

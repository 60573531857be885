/*
 * Chooses how an output stream is wrapped: either capped at maxSize by a LimitedOutputStream built
 * with the given settings service, or passed through unchanged.
 */
package org.mule.weave.v2.core.io

import java.io.OutputStream

import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.module.reader.LimitedOutputStream

trait OutputStreamWrapper {
  def wrap(os: OutputStream): OutputStream
}

class LimitedOutputStreamWrapper(maxSize: Long, settingsService: SettingsService) extends OutputStreamWrapper {
  override def wrap(os: OutputStream): OutputStream = {
    new LimitedOutputStream(os, maxSize)(settingsService)
  }
}

class DefaultOutputStreamWrapper() extends OutputStreamWrapper {
  override def wrap(os: OutputStream): OutputStream = os
}

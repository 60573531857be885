/*
 * Builds an auto-persisting output stream by asking the file-system service for a new
 * random-access byte store tagged with the classifier, then wrapping that store together with the
 * settings service.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.model.service.api.{FileSystemService, RandomAccessBytesConfiguration}
import org.mule.weave.v2.module.reader.RandomAccessBytesAutoPersistedOutputStream

object RandomAccessBytesHelper {

  def newAutoPersistedOutputStream(classifier: String,
                                   fileSystemService: FileSystemService,
                                   settingsService: SettingsService): RandomAccessBytesAutoPersistedOutputStream = {
    val randomAccessBytes = fileSystemService.newRandomAccessBytes(new RandomAccessBytesConfiguration(classifier))
    new RandomAccessBytesAutoPersistedOutputStream(randomAccessBytes, settingsService)
  }
}

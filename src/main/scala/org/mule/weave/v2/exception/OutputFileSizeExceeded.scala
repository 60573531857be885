package org.mule.weave.v2.exception

import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.parser.location.Location

class OutputFileSizeExceeded(val location: Location, settingsService: SettingsService) extends RuntimeException with ExecutionException {
  /**
   * A def, so the limit is read from settings each time message is built.
   */
  override def message: String = s"Error trying to write a file bigger than configured size of: ${settingsService.workingDirectory.maxOutputBufferSize} bytes"
}

package org.mule.weave.v2.model.service

case object Error extends LogLevel {
  /**
   * Highest weight of the shown levels: Warn is 300, Debug 100.
   */
  override val weight: Int = 400
}

package org.mule.weave.v2.model.service

/**
 * Lowest weight of the shown levels; Warn is 300 and Error 400.
 */
case object Debug extends LogLevel {
  override val weight: Int = 100
}

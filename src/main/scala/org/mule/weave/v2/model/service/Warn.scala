package org.mule.weave.v2.model.service

case object Warn extends LogLevel {
  /**
   * Weight 300 sits between Debug (100) and Error (400).
   */
  override val weight: Int = 300
}

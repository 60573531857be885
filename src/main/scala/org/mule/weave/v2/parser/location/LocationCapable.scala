package org.mule.weave.v2.parser.location

/**
 * Anything that can tell where it comes from.
 */
trait LocationCapable {

  /**
   * Declared with parentheses so that both `location` and `location()` read it.
   */
  def location(): Location
}

package org.mule.weave.v2.module.reader

/**
 * Allows an empty close, which gives the object the chance to close itself
 */
trait MaybeClosable extends AutoCloseable {

  /**
   *
   * @return true if the structure requires a close, components
   *         are free to implement logic here to return false if
   *         resources where freed already.
   */
  def requireClose(): Boolean
}

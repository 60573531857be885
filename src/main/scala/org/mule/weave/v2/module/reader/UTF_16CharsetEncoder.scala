/*
 * Sizes every char at a fixed two bytes, whatever its value.
 */
package org.mule.weave.v2.module.reader

object UTF_16CharsetEncoder extends CharsetEncoder {

  override def bytesLength(char: Char): Int = 2
}

/*
 * Sizes every char at a fixed four bytes, whatever its value.
 */
package org.mule.weave.v2.module.reader

object UTF_32CharsetEncoder extends CharsetEncoder {

  override def bytesLength(char: Char): Int = 4
}

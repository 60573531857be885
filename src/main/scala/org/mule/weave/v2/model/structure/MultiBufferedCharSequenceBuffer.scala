/*
 * One chunk of a multi-chunk character sequence: charAt takes a global index and subtracts offset
 * before reading chars.
 */
package org.mule.weave.v2.model.structure

case class MultiBufferedCharSequenceBuffer(index: Int, offset: Int, chars: CharSequence) {

  def charAt(index: Int): Char = {
    val idx = index - offset
    chars.charAt(idx)
  }

}

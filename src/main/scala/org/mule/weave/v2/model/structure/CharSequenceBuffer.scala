package org.mule.weave.v2.model.structure

trait CharSequenceBuffer {

  def chars: CharSequence
  def charsIndexRange: CharsIndexRange

  // The index is absolute; the buffered chars start at charsIndexRange.from
  def charAt(index: Int): Char = {
    // With from = 100, absolute index 105 reads chars position 5.
    val idx = index - charsIndexRange.from
    chars.charAt(idx)
  }

}

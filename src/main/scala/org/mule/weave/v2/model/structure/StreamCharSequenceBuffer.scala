package org.mule.weave.v2.model.structure

/**
  * A chunk of chars read from a stream.
  *
  * @param position        the position of the reader right after the chunk
  * @param chars           the chars of the chunk
  * @param charsIndexRange the indexes of the chars in the whole sequence
  */
case class StreamCharSequenceBuffer[T](position: T, chars: CharSequence, charsIndexRange: CharsIndexRange) extends CharSequenceBuffer

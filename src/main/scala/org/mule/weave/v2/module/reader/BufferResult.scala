package org.mule.weave.v2.module.reader

/**
  * What counting the chars of a byte buffer gives: the index after the last char started, the
  * continuation bytes of those chars still to read and the number of chars.
  */
case class BufferResult(bufferIndex: Int, remainingBytes: Int, charsCount: Int)

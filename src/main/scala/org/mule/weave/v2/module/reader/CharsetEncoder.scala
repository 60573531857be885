package org.mule.weave.v2.module.reader

import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
  * Tells how many bytes a char takes in a charset.
  */
trait CharsetEncoder {

  def bytesLength(char: Char): Int
}

object CharsetEncoder {

  def apply(charset: Charset): CharsetEncoder = {
    val name = charset.name().toUpperCase
    if (name == "UTF-8") {
      UTF_8CharsetEncoder
    } else if (name.startsWith("UTF-16")) {
      UTF_16CharsetEncoder
    } else if (name.startsWith("UTF-32")) {
      UTF_32CharsetEncoder
    } else {
      new GenericCharsetEncoder(charset)
    }
  }

  /**
    * A surrogate half counts 2 bytes, so a pair counts the 4 of its code point.
    */
  private object UTF_8CharsetEncoder extends CharsetEncoder {
    override def bytesLength(char: Char): Int = {
      if (char < 0x80) 1
      else if (char < 0x800) 2
      else if (Character.isSurrogate(char)) 2
      else 3
    }
  }

  /**
    * Encodes the char and measures the result; an unmappable char takes the replacement's bytes.
    */
  private class GenericCharsetEncoder(charset: Charset) extends CharsetEncoder {
    private val encoder = charset.newEncoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE)

    override def bytesLength(char: Char): Int = {
      encoder.reset()
      encoder.encode(CharBuffer.wrap(Array(char))).remaining()
    }
  }
}

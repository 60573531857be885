package org.mule.weave.v2.module.reader

/**
  * Source reader over a String held in memory. Positions are char indexes.
  *
  * @param content the string to read
  */
class StringSourceReader(content: String) extends CharArraySourceReader(content.toCharArray)

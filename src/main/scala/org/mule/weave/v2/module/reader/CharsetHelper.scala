package org.mule.weave.v2.module.reader

import java.nio.charset.Charset

object CharsetHelper {

  private val UTF_8_BOM: Array[Byte] = Array(0xEF.toByte, 0xBB.toByte, 0xBF.toByte)
  private val UTF_16BE_BOM: Array[Byte] = Array(0xFE.toByte, 0xFF.toByte)
  private val UTF_16LE_BOM: Array[Byte] = Array(0xFF.toByte, 0xFE.toByte)
  private val UTF_32BE_BOM: Array[Byte] = Array(0x00.toByte, 0x00.toByte, 0xFE.toByte, 0xFF.toByte)
  private val UTF_32LE_BOM: Array[Byte] = Array(0xFF.toByte, 0xFE.toByte, 0x00.toByte, 0x00.toByte)

  /**
    * The byte order mark that may start a text in the given charset, if the charset has one. UTF-16
    * and UTF-32 without an order are big endian.
    */
  def getBom(charset: Charset): Option[Array[Byte]] = {
    charset.name().toUpperCase match {
      case "UTF-8" => Some(UTF_8_BOM)
      case "UTF-16" | "UTF-16BE" => Some(UTF_16BE_BOM)
      case "UTF-16LE" => Some(UTF_16LE_BOM)
      case "UTF-32" | "UTF-32BE" => Some(UTF_32BE_BOM)
      case "UTF-32LE" => Some(UTF_32LE_BOM)
      case _ => None
    }
  }
}

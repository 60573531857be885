/*
 * Converts numeric text into a Number and tags each attempt with a result code. Text without a dot
 * is tried as a Long by a digit loop, then as BigInt, then as BigDecimal. Text with a dot goes
 * straight to BigDecimal. Only the Long loop reports OVERFLOW; the library parsers turn any
 * exception into INVALID_DATA.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.model.values.math.Number

object NumberUtils {

  /**
   * number is Some exactly when resultType is OK.
   */
  case class ParsingResult(number: Option[Number], resultType: Int)

  val OK = 0
  val OVERFLOW = 1
  val INVALID_DATA = 2

  def fromString(strNumber: String): ParsingResult = {
    if (strNumber.isEmpty) {
      return ParsingResult(None, INVALID_DATA)
    }
    if (!strNumber.contains(".")) {
      // More than 20 characters cannot fit a Long, even with a minus sign, so the Long loop is
      // skipped.
      if (strNumber.length > 20) {
        return parseBigNumber(strNumber)
      }

      val result = parseLong(strNumber)
      if(result.resultType == OK){
        return result
      }

      // Overflowing text becomes a big integer; other text falls back to BigDecimal, which also
      // accepts exponents.
      return parseBigNumber(strNumber)
    }

    parseBigDecimal(strNumber)
  }

  private def parseBigNumber(strNumber: String) = {
    val result = parseBigInteger(strNumber)
    if (result.resultType == OK) {
      result
    } else {
      parseBigDecimal(strNumber)
    }
  }

  def parseLong(strNumber: String): ParsingResult = {
    // Digits are accumulated as a negative value so that Long.MIN_VALUE fits without overflow
    var num: Long = 0
    var sign = -1
    val len = strNumber.length
    val ch = strNumber.charAt(0)
    if (ch == '-') {
      if (len == 1) {
       return ParsingResult(None,INVALID_DATA)
      }
      sign = 1
    }
    else {
      val d = ch - '0'
      if (d < 0 || d > 9) {
        return ParsingResult(None,INVALID_DATA)
      }
      num = -d
    }
    // max is the lowest value allowed: -Long.MAX_VALUE for positive text and Long.MIN_VALUE for
    // negative text.
    val max = if (sign == -1) -java.lang.Long.MAX_VALUE
    else java.lang.Long.MIN_VALUE
    val multmax = max / 10
    var i = 1
    while (i < len) {
      val d = strNumber.charAt(i) - '0'
      i += 1
      if (d < 0 || d > 9) {
        return ParsingResult(None,INVALID_DATA)
      }

      // This check comes before multiplying so that num * 10 cannot wrap.
      if (num < multmax) {
        return ParsingResult(None,OVERFLOW)
      }

      num *= 10
      // This equals num - d < max, written so the subtraction cannot wrap.
      if (num < max + d) {
        return ParsingResult(None,OVERFLOW)
      }

      num -= d
    }
    // For "-5", sign is 1 and num is -5. For "42", sign is -1 and num is -42, giving 42.
    ParsingResult(Some(Number(sign * num)),OK)
  }

  private def parseBigInteger(strNumber: String) = {
    try {
      ParsingResult(Some(Number(BigInt.apply(strNumber))),OK)
    } catch {
      case e : Exception => ParsingResult(None,INVALID_DATA)
    }
  }

  private def parseBigDecimal(strNumber: String) = {
    try {
      ParsingResult(Some(Number(BigDecimal.apply(strNumber))),OK)
    } catch {
      case e : Exception => ParsingResult(None,INVALID_DATA)
    }
  }

}

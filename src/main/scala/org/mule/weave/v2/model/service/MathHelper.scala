/*
 * Raises a BigDecimal base to a BigDecimal exponent that may be fractional or negative; the two
 * overloads differ only in whether a MathContext rounds the intermediate products and the final
 * reciprocal.
 */
package org.mule.weave.v2.model.service

import java.math.MathContext
import java.math.BigDecimal

object MathHelper {

  val MAX_EXPONENT:Int = 99999999

  // Splits the exponent into integer and fractional parts: the integer part is computed
  // exactly with BigDecimal, the fractional part with double precision.
  def pow(base: BigDecimal, exponent: BigDecimal): BigDecimal = {
    var result = BigDecimal.ZERO
    val signOf2 = exponent.signum

    val dn1 = base.doubleValue
    // Trace for an exponent of -2.5: signum is -1, n2 is 2.5, the remainder is 0.5 and the integer
    // part is 2, so the result is base^2 times base^0.5, then inverted.
    val n2 = exponent.multiply(new BigDecimal(signOf2)) // n2 = abs(exponent)

    val remainderOf2 = n2.remainder(BigDecimal.ONE)
    val n2IntPart = n2.subtract(remainderOf2)
    // Throws ArithmeticException if the integer part exceeds the Int range.
    val intPow = base.pow(n2IntPart.intValueExact())
    val doublePow = BigDecimal.valueOf(Math.pow(dn1, remainderOf2.doubleValue))
    result = intPow.multiply(doublePow)

    // DECIMAL128 bounds the division, since an exact reciprocal could be non-terminating.
    if (signOf2 == -1) result = BigDecimal.ONE.divide(result, MathContext.DECIMAL128)
    result
  }

  def pow(base: BigDecimal, exponent: BigDecimal, ctx: MathContext): BigDecimal = {
    var result = BigDecimal.ZERO
    val signOf2 = exponent.signum
    val dn1 = base.doubleValue
    val n2 = exponent.multiply(new BigDecimal(signOf2))
    val remainderOf2 = n2.remainder(BigDecimal.ONE)
    val n2IntPart = n2.subtract(remainderOf2)
    val intPow = base.pow(n2IntPart.intValueExact, ctx)
    val doublePow = BigDecimal.valueOf(Math.pow(dn1, remainderOf2.doubleValue))
    result = intPow.multiply(doublePow, ctx)
    // The caller's ctx bounds this division instead.
    if (signOf2 == -1) result = BigDecimal.ONE.divide(result, ctx)
    result
  }
}

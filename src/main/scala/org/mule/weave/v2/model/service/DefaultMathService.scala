/*
 * Raises one Number to another and multiplies them, using exact BigInt or BigDecimal powers when
 * the exponent is whole and no greater than MathHelper.MAX_EXPONENT, MathHelper.pow for other
 * exponents up to that limit, and an ArithmeticException above it.
 */
package org.mule.weave.v2.model.service

import java.math.MathContext

import org.mule.weave.v2.model.values.math.BigDecimalNumber
import org.mule.weave.v2.model.values.math.Number

object DefaultMathService extends MathService {

  override def pow(base: Number, exp: Number): Number = {
    if (exp.isWhole && exp <= Number(MathHelper.MAX_EXPONENT)) {
      base match {
        case BigDecimalNumber(n) => Number(n.pow(exp.toInt))
        // Whole bases with exponents from 0 up are raised exactly through toBigInt.
        case _ if base.isWhole && exp >= Number(0) => Number(base.toBigInt.pow(exp.toInt))
        // Covers non-whole bases and whole bases with negative exponents, e.g. 2 with exponent -1
        // goes through BigDecimal.
        case _ => Number(base.toBigDecimal.pow(exp.toInt))
      }
    } else if (exp <= Number(MathHelper.MAX_EXPONENT)) {
      Number(MathHelper.pow(base.toBigDecimal.bigDecimal, exp.toBigDecimal.bigDecimal))
    } else {
      throw new ArithmeticException(s"Unable to resolve the pow of $base ^ $exp")
    }
  }

  override def pow(base: Number, exp: Number, ctx: MathContext): Number = {
    if (exp.isWhole && exp <= Number(MathHelper.MAX_EXPONENT)) {
      // Here the MathContext governs the rounding of the result.
      Number(base.toBigDecimal.bigDecimal.pow(exp.toInt, ctx))
    } else if (exp <= Number(MathHelper.MAX_EXPONENT)) {
      Number(MathHelper.pow(base.toBigDecimal.bigDecimal, exp.toBigDecimal.bigDecimal,ctx))
    } else {
      throw new ArithmeticException(s"Unable to resolve the pow of $base ^ $exp")
    }
  }

  override def multiply(lhs: Number, rhs: Number): Number = lhs * rhs
}

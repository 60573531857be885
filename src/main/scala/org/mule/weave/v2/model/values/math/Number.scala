package org.mule.weave.v2.model.values.math

/**
 * The number of the language. Whole numbers are kept as Long while they fit and as BigInt beyond,
 * decimals from text or exact arithmetic as BigDecimal, and doubles from the host as Double.
 * Numbers compare and are equal by value, whatever their kind: 1 equals 1.0.
 */
sealed abstract class Number extends Ordered[Number] {

  def isWhole: Boolean

  def toInt: Int = toLong.toInt

  def toLong: Long

  def toDouble: Double

  def toBigInt: BigInt

  def toBigDecimal: BigDecimal

  /**
   * Whole numbers add exactly (moving to BigInt on overflow); a BigDecimal side makes the sum a
   * BigDecimal; otherwise a Double side makes it a Double.
   */
  def +(that: Number): Number = Number.operate(this, that, Math.addExact, _ + _, _ + _, _ + _)

  def -(that: Number): Number = Number.operate(this, that, Math.subtractExact, _ - _, _ - _, _ - _)

  def *(that: Number): Number = Number.operate(this, that, Math.multiplyExact, _ * _, _ * _, _ * _)

  override def compare(that: Number): Int = (this, that) match {
    case (LongNumber(l), LongNumber(r)) => java.lang.Long.compare(l, r)
    case (l, r) if l.isNonFinite || r.isNonFinite => java.lang.Double.compare(l.toDouble, r.toDouble)
    case (l, r) if l.isIntegral && r.isIntegral => l.toBigInt.compare(r.toBigInt)
    case (l, r) => l.toBigDecimal.compare(r.toBigDecimal)
  }

  def min(that: Number): Number = if (this <= that) this else that

  def max(that: Number): Number = if (this >= that) this else that

  override def equals(obj: Any): Boolean = obj match {
    case that: Number => compare(that) == 0
    case _ => false
  }

  /**
   * Equal numbers of different kinds hash alike: whole values by their Long, others by their Double.
   */
  override def hashCode(): Int = {
    if (isWhole && this >= Number.MIN_LONG && this <= Number.MAX_LONG) toLong.hashCode() else toDouble.hashCode()
  }

  private[math] def isIntegral: Boolean = false

  private[math] def isNonFinite: Boolean = false
}

private[math] case class LongNumber(n: Long) extends Number {
  override def isWhole: Boolean = true

  override def toLong: Long = n

  override def toDouble: Double = n.toDouble

  override def toBigInt: BigInt = BigInt(n)

  override def toBigDecimal: BigDecimal = BigDecimal(n)

  override private[math] def isIntegral = true

  override def toString: String = n.toString
}

private[math] case class BigIntNumber(n: BigInt) extends Number {
  override def isWhole: Boolean = true

  override def toLong: Long = n.toLong

  override def toDouble: Double = n.toDouble

  override def toBigInt: BigInt = n

  override def toBigDecimal: BigDecimal = BigDecimal(n)

  override private[math] def isIntegral = true

  override def toString: String = n.toString
}

private[math] case class DoubleNumber(n: Double) extends Number {
  override def isWhole: Boolean = n.isWhole

  override def toLong: Long = n.toLong

  override def toDouble: Double = n

  override def toBigInt: BigInt = toBigDecimal.toBigInt

  /**
   * A whole double is taken at its exact value, which its shortest text loses above 2^53.
   */
  override def toBigDecimal: BigDecimal = if (n.isWhole) BigDecimal(new java.math.BigDecimal(n)) else BigDecimal(n)

  override private[math] def isNonFinite = n.isNaN || n.isInfinite

  override def toString: String = n.toString
}

case class BigDecimalNumber(n: BigDecimal) extends Number {
  override def isWhole: Boolean = n.isWhole

  override def toLong: Long = n.toLong

  override def toDouble: Double = n.toDouble

  override def toBigInt: BigInt = n.toBigInt

  override def toBigDecimal: BigDecimal = n

  override def toString: String = n.bigDecimal.toString
}

object Number {

  private val MIN_LONG: Number = LongNumber(Long.MinValue)
  private val MAX_LONG: Number = LongNumber(Long.MaxValue)

  def apply(n: Int): Number = LongNumber(n)

  def apply(n: Long): Number = LongNumber(n)

  def apply(n: Float): Number = DoubleNumber(java.lang.Float.toString(n).toDouble)

  def apply(n: Double): Number = DoubleNumber(n)

  /**
   * A BigInt that fits in a Long is kept as a Long.
   */
  def apply(n: BigInt): Number = if (n.isValidLong) LongNumber(n.toLong) else BigIntNumber(n)

  def apply(n: BigDecimal): Number = BigDecimalNumber(n)

  def apply(n: java.math.BigDecimal): Number = BigDecimalNumber(BigDecimal(n))

  private def operate(l: Number, r: Number, longOp: (Long, Long) => Long, bigIntOp: (BigInt, BigInt) => BigInt, decimalOp: (BigDecimal, BigDecimal) => BigDecimal, doubleOp: (Double, Double) => Double): Number = {
    (l, r) match {
      case (LongNumber(a), LongNumber(b)) =>
        try {
          LongNumber(longOp(a, b))
        } catch {
          case _: ArithmeticException => Number(bigIntOp(BigInt(a), BigInt(b)))
        }
      case (a, b) if a.isIntegral && b.isIntegral => Number(bigIntOp(a.toBigInt, b.toBigInt))
      case (a, b) if a.isNonFinite || b.isNonFinite => DoubleNumber(doubleOp(a.toDouble, b.toDouble))
      case (_: BigDecimalNumber, _) | (_, _: BigDecimalNumber) => BigDecimalNumber(decimalOp(l.toBigDecimal, r.toBigDecimal))
      case _ => DoubleNumber(doubleOp(l.toDouble, r.toDouble))
    }
  }
}

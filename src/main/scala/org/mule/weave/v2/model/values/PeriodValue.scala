/*
 * Models periods and durations as a TemporalAmount typed as PeriodType. They cannot be ordered, so
 * comparing one throws UnableToCompareException; the companion's DefaultPeriodValue stores the
 * amount, location delegate and schema.
 */
package org.mule.weave.v2.model.values

import java.time.temporal.TemporalAmount

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.PeriodType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A period (java.time.Period) or a duration (java.time.Duration).
 */
trait PeriodValue extends Value[TemporalAmount] with PrimitiveValue {

  override type T = PeriodType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = PeriodType

  /**
   * Periods of months and years have no exact length, so periods are not ordered.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), PeriodType)
}

object PeriodValue {

  /**
   * Location and schema must be given, and any TemporalAmount is accepted as it is.
   */
  def apply(value: TemporalAmount, locationCapable: LocationCapable, schema: Option[Schema]): PeriodValue = new DefaultPeriodValue(value, locationCapable, schema)

  class DefaultPeriodValue(val value: TemporalAmount, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends PeriodValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema

    /**
     * Prints the amount's own ISO text, such as P3D for Period.ofDays(3) or PT2H for
     * Duration.ofHours(2).
     */
    override def toString: String = value.toString
  }
}

/*
 * Coerces a value to a DataWeave boolean: booleans pass through, and strings, keys and names are
 * turned into text and parsed. Anything else is rejected. When the instance is built with an
 * expected boolean, it acts as a literal type, so any other result is an error. The companion
 * object is the unconstrained instance.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.{InvalidBooleanException, UnsupportedTypeCoercionException, UnsupportedTypeCoercionToLiteralException}
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.{BooleanValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

class BooleanCoercer(expected: Option[Boolean]) extends ValueCoercer[BooleanValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BooleanValue = {
    val coercedValue = c match {
      case value if BooleanType.accepts(value) => c.evaluate.asInstanceOf[Boolean]
      case value if StringType.accepts(value) | KeyType.accepts(value) | NameType.accepts(value) =>
        val str = StringType.coerce(c).evaluate.toString
        try {
          // Scala's toBoolean accepts only "true" or "false", ignoring case, so "TRUE" gives true
          // while "yes" throws and becomes an InvalidBooleanException naming the text.
          str.toBoolean
        } catch {
          case _: IllegalArgumentException =>
            throw new InvalidBooleanException(c.location, value.valueType, str)
        }
      // Unsupported types report the literal-specific error when an expected boolean exists, so
      // messages name the literal type.
      case _ => expected match {
        case Some(expectedBoolean) =>
          throw UnsupportedTypeCoercionToLiteralException(locationCapable.location, c.valueType, BooleanType, expectedBoolean.toString, c)
        case None =>
          throw UnsupportedTypeCoercionException(locationCapable.location, c.valueType, BooleanType, c)
      }
    }

    expected match {
      case Some(expectedBoolean) =>
        // Example: BooleanCoercer(Some(true)) given the string "false" parses to false, fails this
        // check and throws instead of returning a value.
        if (expectedBoolean == coercedValue) {
          BooleanValue(coercedValue, locationCapable = locationCapable, schema = targetSchema)
        } else {
          throw UnsupportedTypeCoercionToLiteralException(locationCapable.location, c.valueType, BooleanType, expectedBoolean.toString, c)
        }
      case None =>
        BooleanValue(coercedValue, locationCapable = locationCapable, schema = targetSchema)
    }
  }
}

object BooleanCoercer extends BooleanCoercer(None)

/*
 * Coerces a value into a key-value pair value. Input already accepted as a key-value pair is
 * coerced directly, and a name-value pair is rebuilt with its name coerced to a key. Anything else
 * throws an UnsupportedTypeCoercionException at the caller's location.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.{KeyValuePair, NameValuePair}
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.{KeyValuePairValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

object KeyValuePairCoercer extends ValueCoercer[KeyValuePairValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)
                     (implicit ctx: EvaluationContext): KeyValuePairValue = {

    val coercedValue = if (KeyValuePairType.accepts(c)) {
      KeyValuePairType.coerce(c).evaluate
    } else if (NameValuePairType.accepts(c)) {
      // Only the name side goes through KeyType coercion; the pair's value is carried over
      // unchanged.
      val nv = c.evaluate.asInstanceOf[NameValuePair]
      KeyValuePair(KeyType.coerce(nv._1), nv._2)
    } else {
      throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, KeyValuePairType, c)
    }
    KeyValuePairValue(coercedValue, locationCapable)
  }
}

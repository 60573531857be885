/*
 * Builds a NameValuePairValue from any value that KeyValuePairType accepts, turning the pair's key
 * into a name and keeping its value. Anything else raises an unsupported-coercion error.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.NameValuePair
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.{KeyType, KeyValuePairType, NameValuePairType}
import org.mule.weave.v2.model.values.{NameValuePairValue, Value}
import org.mule.weave.v2.parser.location.LocationCapable

object NameValuePairCoercer extends ValueCoercer[NameValuePairValue] {

  override def coerce(c: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValuePairValue = {
    val result: NameValuePair = c match {
      case c if KeyValuePairType.accepts(c) =>
        // The input is first coerced to a key-value pair and then evaluated, which yields its two
        // parts.
        val kv = KeyValuePairType.coerce(c).evaluate
        // Only the key is converted, through KeyType. The second element is kept as it is.
        NameValuePair(KeyType.coerce(kv._1), kv._2)
      case _ =>
        throw UnsupportedTypeCoercionException(locationCapable.location(), c.valueType, NameValuePairType, c)
    }
    NameValuePairValue(result, locationCapable, targetSchema)
  }

}

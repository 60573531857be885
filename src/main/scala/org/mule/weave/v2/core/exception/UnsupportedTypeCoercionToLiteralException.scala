/*
 * Builds the coercion error raised when a value must match a literal type. The factory renders the
 * value as capped text and keeps the value itself. The class reuses the parent's message but
 * replaces the target part with the type and the literal it expects.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.core.functions.WriteFunctionValue
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.Location

object UnsupportedTypeCoercionToLiteralException {

  def apply(location: Location, from: Type, to: Type, literal: String, value: Value[_])(implicit ctx: EvaluationContext): UnsupportedTypeCoercionToLiteralException = {
    // The value is rendered once and cut to maxValueLength chars. It becomes empty text if it
    // cannot be written.
    new UnsupportedTypeCoercionToLiteralException(location, from, to, literal, WriteFunctionValue.toDwString(value, WriteFunctionValue.maxValueLength), Some(value))
  }
}

/**
 * A coercion to a literal type, such as `true` or `3`: the message names the expected literal
 * after the target type.
 */
class UnsupportedTypeCoercionToLiteralException(location: Location, from: Type, to: Type, literal: String, valueAsString: => String, value: Option[Value[_]])(implicit ctx: EvaluationContext)
    extends UnsupportedTypeCoercionException(location, from, to, valueAsString, None, value) {

  override def coerceMessageSuffix(): String = s"${to.toStringWithSchema} with value `$literal`"
}

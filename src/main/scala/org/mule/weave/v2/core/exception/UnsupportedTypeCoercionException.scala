/*
 * Builds the error raised when a value cannot be coerced from one type to another, with a message
 * "Cannot coerce <from> to <to>" that can add the value's rendering and a cause. The companion
 * apply methods render the value and wrap it.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.core.functions.WriteFunctionValue
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.utils.StringHelper

object UnsupportedTypeCoercionException {

  def apply(location: Location, from: Type, to: Type, value: Value[_])(implicit ctx: EvaluationContext): UnsupportedTypeCoercionException = {
    this (location, from, to, value, None)
  }

  def apply(location: Location, from: Type, to: Type, value: Value[_], causedMessage: Option[String])(implicit ctx: EvaluationContext): UnsupportedTypeCoercionException = {
    // The value is passed to a by-name parameter, so its rendering, capped at maxValueLength, is
    // produced only when needed; the raw value is also kept in value.
    new UnsupportedTypeCoercionException(location, from, to, WriteFunctionValue.toDwString(value, WriteFunctionValue.maxValueLength), causedMessage, Some(value))
  }

}

class UnsupportedTypeCoercionException(override val location: Location, val from: Type, val to: Type, valueAsString: => String, causedMessage: Option[String] = None, val value: Option[Value[_]] = None)(implicit ctx: EvaluationContext) extends RuntimeException with ExecutionException {

  override def message: String = {
    // The value is rendered only in verbose mode, and an empty rendering adds nothing to the
    // message.
    val abbreviatedValue = if (ctx.serviceManager.settingsService.coercionException.verbose) {
      val theText = valueAsString
      if (theText.nonEmpty) {
        s" (${StringHelper.abbreviate(valueAsString, 512)})"
      } else {
        ""
      }
    } else {
      ""
    }
    s"Cannot coerce ${from.toStringWithSchema}${abbreviatedValue} to ${coerceMessageSuffix()}"
  }

  def coerceMessageSuffix(): String = {
    val causeStr = if (causedMessage.isDefined) {
      s", caused by: ${causedMessage.get}"
    } else {
      ""
    }
    s"${to.toStringWithSchema}$causeStr"
  }

}

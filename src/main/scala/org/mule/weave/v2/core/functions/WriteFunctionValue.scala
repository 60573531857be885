package org.mule.weave.v2.core.functions

import java.nio.charset.StandardCharsets

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.module.json.JsonWriter
import org.mule.weave.v2.utils.StringHelper

/**
 * Renders values as text for messages.
 */
object WriteFunctionValue {

  /**
   * How many chars of a value a message shows at most.
   */
  lazy val maxValueLength: Int = RuntimeConfigProperties.MAX_STRING_VALUE_MESSAGE_LENGTH

  /**
   * The value written as data, cut to maxLength chars. A value that cannot be written gives "", so
   * messages leave it out.
   */
  def toDwString(value: Value[_], maxLength: Int)(implicit ctx: EvaluationContext): String = {
    try {
      val builder = new StringBuilder
      JsonWriter.render(value, builder, StandardCharsets.UTF_8)
      StringHelper.abbreviate(builder.toString, maxLength)
    } catch {
      case _: Exception => ""
    }
  }
}

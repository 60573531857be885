/*
 * Runtime error for a coercion rejected because of its requested base, with invalidBase exposed as
 * a public field.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.parser.location.Location

class UnsupportedBasePropertyException(val location: Location, from: Type, to: Type, val invalidBase: String)(implicit ctx: EvaluationContext) extends RuntimeException with ExecutionException {
  override def message: String = {
    // Both types are rendered with their schema through the implicit context only when message is
    // read.
    val fromSchema = from.toStringWithSchema(ctx)
    val toSchema = to.toStringWithSchema(ctx)
    s"Cannot coerce ${fromSchema} to ${toSchema} because the specified base '$invalidBase' is not valid (options are 64 or 16)."
  }
}

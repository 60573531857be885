/*
 * Runtime error for an unknown data format id, listing the available format names in its message.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.DataFormatManager
import org.mule.weave.v2.parser.location.Location

class UnknownDataFormatException(val location: Location, id: String)(implicit ctx: EvaluationContext) extends RuntimeException with ExecutionException {
  override def message: String = {
    // Names are sorted as strings before quoting, so modules named b and a yield "`a`, `b`".
    val supportedDataFormats = DataFormatManager.modules.map(_.name).sorted.map(n => s"`$n`").mkString(", ")
    s"Unknown data format `$id`. Supported data formats are: $supportedDataFormats"
  }
}

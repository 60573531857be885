package org.mule.weave.v2.module

import org.mule.weave.v2.model.EvaluationContext

/**
 * Hands out the data formats the runtime knows.
 */
trait DataFormatExtensionsLoaderService {
  def loadModules()(implicit ctx: EvaluationContext): Seq[DataFormat[_, _]]
}

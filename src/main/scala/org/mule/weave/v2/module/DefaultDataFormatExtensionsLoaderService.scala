package org.mule.weave.v2.module

import org.mule.weave.v2.core.env.WeaveRuntime
import org.mule.weave.v2.model.EvaluationContext

/**
 * The formats registered through the runtime's service lookup (`META-INF/services`), looked up once.
 */
object DefaultDataFormatExtensionsLoaderService extends DataFormatExtensionsLoaderService {

  private lazy val modules: Seq[DataFormat[_, _]] = {
    WeaveRuntime.getServiceProvider.serviceImplementations(classOf[DataFormat[_, _]])
  }

  override def loadModules()(implicit ctx: EvaluationContext): Seq[DataFormat[_, _]] = modules
}

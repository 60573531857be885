/*
 * Contract for obtaining the logging configuration within an evaluation context.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.EvaluationContext

trait LoggingConfigurationService {
  def configuration()(implicit ctx: EvaluationContext): LoggingConfiguration
}

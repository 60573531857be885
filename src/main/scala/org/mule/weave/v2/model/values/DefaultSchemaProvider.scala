package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema

class DefaultSchemaProvider(var provider: (EvaluationContext) => Option[Schema]) extends SchemaProvider {

  /**
   * Null means not yet computed, so a None result is cached as well.
   */
  private var result: Option[Schema] = null

  override def schema(ctx: EvaluationContext): Option[Schema] = {
    if (result == null) {
      // Later calls return this value, even with a different context.
      result = provider(ctx)
      // The schema is computed only once, so the provider is no longer needed
      provider = null
    }
    result
  }
}

object DefaultSchemaProvider {
  def apply(provider: EvaluationContext => Option[Schema]) = new DefaultSchemaProvider(provider)
}

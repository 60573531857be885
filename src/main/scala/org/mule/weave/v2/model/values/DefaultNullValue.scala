package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema

/**
 * A null that carries a schema, for example the reason a number could not be represented.
 */
class DefaultNullValue(maybeSchema: Option[Schema]) extends NullValue with EmptyLocationCapable {

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
}

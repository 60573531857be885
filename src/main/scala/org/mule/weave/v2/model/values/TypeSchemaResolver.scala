/*
 * Resolves an optional schema from an evaluation context; the fixed resolver ignores the context
 * and returns its constructor argument.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema

trait TypeSchemaResolver {

  def resolve(ctx: EvaluationContext): Option[Schema]
}

class FixedValueTypeSchemaResolver(schema: Option[Schema]) extends TypeSchemaResolver {

  override def resolve(ctx: EvaluationContext): Option[Schema] = schema
}

/*
 * Evaluates its name value to text on every propertyName call, with no caching; Schema lookups and
 * CompositeSchema overrides match on that text.
 */
package org.mule.weave.v2.model.structure.schema

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
  * A named property of a [[Schema]].
  */
class SchemaProperty(val name: Value[CharSequence], val value: Value[_]) {

  def propertyName(implicit ctx: EvaluationContext): String = name.evaluate.toString
}

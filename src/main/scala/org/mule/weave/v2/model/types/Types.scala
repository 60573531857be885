package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

object Types {

  /**
   * True when there are as many values as types and each type accepts the value at its position.
   */
  def validate(expected: Seq[Type], values: Array[Value[Any]])(implicit ctx: EvaluationContext): Boolean = {
    expected.length == values.length && expected.zip(values).forall { case (t, v) => t.accepts(v) }
  }
}

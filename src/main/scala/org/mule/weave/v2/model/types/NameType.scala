/*
 * Qualified names of attributes, coerced from keys and strings by NameCoercer.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.structure.QualifiedName
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion._

object NameType extends Type {
  type T = QualifiedName
  override type V = NameValue

  override def name: String = "Name"

  override def weight(implicit ctx: EvaluationContext): Int = 30

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[NameValue] = NameCoercer
}

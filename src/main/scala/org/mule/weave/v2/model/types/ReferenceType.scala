package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.coercion.ValueCoercer
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A type known by name whose definition is found when first used, so types can refer to each other
 * (or to themselves). Everything but the name is the resolved type's.
 *
 * @param name              the name the reference is written with
 * @param referenceResolver finds the referenced type
 */
class ReferenceType(val name: String, referenceResolver: EvaluationContext => Type) extends Type {

  override type V = Value[_]

  private var resolved: Type = _

  def resolve(implicit ctx: EvaluationContext): Type = {
    if (resolved == null) {
      resolved = referenceResolver(ctx)
    }
    resolved
  }

  override def baseType(implicit ctx: EvaluationContext): Type = resolve.baseType

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = resolve.schema

  override def weight(implicit ctx: EvaluationContext): Int = resolve.weight

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[Value[_]] = resolve.coercer()

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = resolve.accepts(value)

  override def coerce(value: Value[_], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = resolve.coerce(value, locationCapable)

  override protected def doCheckIsInstanceOf(superType: Type)(implicit ctx: EvaluationContext): Boolean = resolve.isInstanceOf(superType)

  override def equalsTo(t: Type)(implicit ctx: EvaluationContext): Boolean = resolve.equalsTo(t)
}

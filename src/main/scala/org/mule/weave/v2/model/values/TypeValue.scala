/*
 * Wraps a Type as a primitive value whose type is always TypeType. Equality requires identical
 * base types and then relies on Type.equalsTo, while ordering always throws. The companion builds
 * DefaultTypeValue, which may carry a SchemaProvider. The default provider asks its resolver once,
 * caches the answer and then drops the resolver.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.types.TypeType
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

trait TypeValue extends Value[Type] with PrimitiveValue {

  override type T = TypeType.T

  override final def valueType(implicit ctx: EvaluationContext): Type = TypeType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    throw new UnableToCompareException(location(), TypeType)
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // eq checks reference identity of the base types, so values of different base types are
    // unequal and neither is evaluated.
    if (valueType.baseType eq value.valueType.baseType) {
      evaluate.equalsTo(value.evaluate.asInstanceOf[Type])
    } else {
      false
    }
  }
}

object TypeValue {

  def apply(t: Type, locationCapable: LocationCapable, schemaProvider: Option[SchemaProvider]): TypeValue = {
    new DefaultTypeValue(t, locationCapable, schemaProvider)
  }

  def apply(t: Type, locationCapable: LocationCapable): TypeValue = {
    apply(t, locationCapable, None)
  }

  /**
   * No schema provider is passed here, so schema on the result is always None.
   */
  def apply(t: Type): TypeValue = {
    apply(t, UnknownLocationCapable, None)
  }
}

class DefaultTypeValue(val value: Type, override val delegate: LocationCapable, maybeSchemaProvider: Option[SchemaProvider] = None) extends TypeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Type = value

  /**
   * Without a provider the result is None; otherwise the provider's answer, possibly cached, is
   * returned.
   */
  override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchemaProvider.flatMap(_.schema(ctx))
}

trait SchemaProvider {
  def schema(ctx: EvaluationContext): Option[Schema]
}

object SchemaProvider {
  def apply(typeSchemaResolver: TypeSchemaResolver): SchemaProvider = new DefaultSchemaProvider(typeSchemaResolver)

  /**
    * Default implementation uses the type resolver and cache the result. It lose the reference of the resolver after
    * it was invoked to avoid leaking references.
    */
  private class DefaultSchemaProvider(var resolver: TypeSchemaResolver) extends SchemaProvider {

    /**
     * Null means not resolved yet, which keeps it apart from a resolved None that is cached like
     * any other answer.
     */
    private var result: Option[Schema] = null

    override def schema(ctx: EvaluationContext): Option[Schema] = {
      if (result == null) {
        result = resolver.resolve(ctx)
        // Once the resolver is cleared, later calls depend on the non-null result and skip this
        // branch.
        resolver = null
      }
      result
    }
  }
}

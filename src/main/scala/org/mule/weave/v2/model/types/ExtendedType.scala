/*
 * Gives another type a new name and an optional schema, and hands base type, structure and
 * coercion to that supertype's base type. Instance checks compare base types, and equality also
 * compares schemas. The schema is built once, on first request, from the locally declared schema
 * and the supertype's schema, and is then cached.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.CompositeSchema
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.coercion.ExtendedTypeCoercer
import org.mule.weave.v2.model.values.coercion.ValueCoercer
import org.mule.weave.v2.parser.location.LocationCapable

/**
  * Wrapper type that defines a name and a schema for a supertype.
  * @param typeName the actual type name
  * @param superTypeValue the super type
  * @param schemaValueProvider provides the schema value declared for this type, if any
  */
class ExtendedType(typeName: String, superTypeValue: Type, schemaValueProvider: () => Option[Value[Schema]]) extends Type {

  override type V = Value[_]

  override def name: String = typeName

  override def baseType(implicit ctx: EvaluationContext): Type = superTypeValue.baseType(ctx)

  override def isStructuralType: Boolean = superTypeValue.isStructuralType

  override def doCheckIsInstanceOf(superType: Type)(implicit ctx: EvaluationContext): Boolean = {
    baseType(ctx).isInstanceOf(superType.baseType(ctx))(ctx)
  }

  override def coerce(value: Value[_], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): V = {
    // A value whose type is this same instance is returned as is, with no coercion.
    if (value.valueType(ctx) eq this) {
      value
    } else {
      coercer()(ctx).coerce(value, this, locationCapable)
    }
  }

  override def equalsTo(t: Type)(implicit ctx: EvaluationContext): Boolean = {
    if (!t.baseType.equalsTo(baseType)) {
      false
    } else {
      compareSchema(t)
    }
  }

  /**
   * Null means not yet computed, while None is a cached result meaning no schema.
   */
  private var theSchema: Option[Schema] = null

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = {
    if (theSchema != null) {
      theSchema
    } else {
      // The second null check inside the lock keeps concurrent first callers from running the
      // provider twice.
      synchronized {
        if (theSchema == null) {
          val localSchema = schemaValueProvider().map(_.evaluate)
          val supertypeSchema = superTypeValue.schema
          theSchema = if (supertypeSchema.isEmpty) {
            localSchema
          } else {
            if(localSchema.nonEmpty){
               if(localSchema.isEmpty){
                 supertypeSchema
               } else{
                 // When both schemas exist, the local schema is wrapped together with the
                 // supertype's schema in a CompositeSchema.
                 Some(new CompositeSchema(localSchema.get, () => supertypeSchema.get))
               }
            } else{
              supertypeSchema
            }
          }
        }
        theSchema
      }
    }
  }

  /**
   * Each level of extension subtracts ten, so extending a type of weight 30 gives 20.
   */
  override def weight(implicit ctx: EvaluationContext) = superTypeValue.weight - 10

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[Value[_]] = new ExtendedTypeCoercer(baseType(ctx).coercer()(ctx))

  override def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Both the base type must accept the value and the value's type must satisfy this schema.
    baseType.accepts(value) && acceptsSchema(value.valueType)
  }

}

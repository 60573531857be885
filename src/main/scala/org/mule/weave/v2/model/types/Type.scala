package org.mule.weave.v2.model.types

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.coercion.ValueCoercer
import org.mule.weave.v2.model.values.wrappers.DelegateValue
import org.mule.weave.v2.parser.location.LocationCapable

/**
 * A type of the language. T is what its values evaluate to and V the value class that coercing to
 * it gives. A type may carry a schema (format, unit, ...) that the values it accepts must match.
 */
trait Type {

  type T

  type V <: Value[_]

  def name: String

  /**
   * The type this one is built on; a base type is its own.
   */
  def baseType(implicit ctx: EvaluationContext): Type = this

  def isStructuralType: Boolean = false

  def schema(implicit ctx: EvaluationContext): Option[Schema] = None

  /**
   * This type carrying the given schema; without a schema it is this type itself.
   */
  def withSchema(schema: Option[Schema]): Type = {
    if (schema.isEmpty) this else new SchemaType(this, schema)
  }

  /**
   * How general the type is: the more general, the heavier.
   */
  def weight(implicit ctx: EvaluationContext): Int

  def coercer()(implicit ctx: EvaluationContext): ValueCoercer[V]

  /**
   * True when the value is of this type (or a subtype) and its type matches this type's schema.
   */
  def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val theType = value.valueType
    theType.isInstanceOf(this) && acceptsSchema(theType)
  }

  def coerce(value: Value[_])(implicit ctx: EvaluationContext): V = coerce(value, value)

  /**
   * A value this type already accepts is returned as is (a wrapper gives up the value it wraps);
   * any other goes through this type's coercer with this type's schema.
   */
  def coerce(value: Value[_], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): V = {
    if (accepts(value)) {
      value match {
        case delegate: DelegateValue => coerce(delegate.value, locationCapable)
        case _ => value.asInstanceOf[V]
      }
    } else {
      coercer().coerce(value, schema, locationCapable)
    }
  }

  /**
   * Every type is an instance of Any; otherwise the check is the type's own.
   */
  def isInstanceOf(superType: Type)(implicit ctx: EvaluationContext): Boolean = {
    (superType.baseType eq AnyType) || doCheckIsInstanceOf(superType)
  }

  protected def doCheckIsInstanceOf(superType: Type)(implicit ctx: EvaluationContext): Boolean = {
    baseType eq superType.baseType
  }

  def equalsTo(t: Type)(implicit ctx: EvaluationContext): Boolean = {
    (baseType eq t.baseType) && compareSchema(t)
  }

  /**
   * True when both types have no schema or schemas with the same properties.
   */
  protected def compareSchema(t: Type)(implicit ctx: EvaluationContext): Boolean = {
    (schema, t.schema) match {
      case (None, None) => true
      case (Some(left), Some(right)) => left.equals(right)
      case _ => false
    }
  }

  /**
   * True when this type has no schema, or when each of its schema properties is in the given type's
   * schema with an equal value.
   */
  def acceptsSchema(t: Type)(implicit ctx: EvaluationContext): Boolean = {
    schema match {
      case None => true
      case Some(expected) =>
        t.schema match {
          case None => expected.properties().isEmpty
          case Some(actual) =>
            expected.properties().forall(p => actual.valueOf(p.propertyName).exists(v => p.value.equals(v)))
        }
    }
  }

  /**
   * The name followed by the schema, for example `String {format: #.00}`.
   */
  def toStringWithSchema(implicit ctx: EvaluationContext): String = {
    schema match {
      case Some(s) if s.properties().nonEmpty => name + " " + s.render()
      case _ => name
    }
  }

  override def toString: String = name
}

/**
 * A type with a schema of its own on top of another type, as `withSchema` gives it.
 */
class SchemaType(val delegate: Type, theSchema: Option[Schema]) extends Type {

  override type T = Any

  override type V = Value[_]

  override def name: String = delegate.name

  override def baseType(implicit ctx: EvaluationContext): Type = delegate.baseType

  override def isStructuralType: Boolean = delegate.isStructuralType

  override def schema(implicit ctx: EvaluationContext): Option[Schema] = theSchema

  override def weight(implicit ctx: EvaluationContext): Int = delegate.weight

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[Value[_]] = delegate.coercer()

  override protected def doCheckIsInstanceOf(superType: Type)(implicit ctx: EvaluationContext): Boolean = delegate.isInstanceOf(superType)
}

package org.mule.weave.v2.model.structure.schema

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
  * The schema of a value or a type: a list of named properties, such as the format, locale or
  * unit used to read and write it.
  */
trait Schema {

  def properties()(implicit ctx: EvaluationContext): Seq[SchemaProperty]

  /**
    * Returns the value of the first property with the given name.
    */
  def valueOf(name: String)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    properties().find(property => property.propertyName == name).map(_.value)
  }

  /**
    * Returns the text of the first property with the given name.
    */
  def stringValueOf(name: String)(implicit ctx: EvaluationContext): Option[String] = {
    valueOf(name).map(value => String.valueOf(value.evaluate))
  }

  def unit(implicit ctx: EvaluationContext): Option[String] = stringValueOf(Schema.UNIT_PROPERTY_NAME)

  def format(implicit ctx: EvaluationContext): Option[String] = stringValueOf(Schema.FORMAT_PROPERTY_NAME)

  def locale(implicit ctx: EvaluationContext): Option[String] = stringValueOf(Schema.LOCALE_PROPERTY_NAME)

  def encoding(implicit ctx: EvaluationContext): Option[String] = stringValueOf(Schema.ENCODING_PROPERTY_NAME)

  def base(implicit ctx: EvaluationContext): Option[String] = stringValueOf(Schema.BASE_PROPERTY_NAME)

  /**
    * Two schemas are equal when they have the same property names, each with an equal value. The
    * order of the properties does not matter. It does not override Any.equals.
    */
  def equals(schema: Schema)(implicit ctx: EvaluationContext): Boolean = {
    val leftProperties = properties()
    val rightProperties = schema.properties()
    leftProperties.size == rightProperties.size && leftProperties.forall(leftProperty => {
      schema.valueOf(leftProperty.propertyName).exists(rightValue => leftProperty.value.equals(rightValue))
    })
  }

  /**
    * Renders the properties as `{name: value, ...}`.
    */
  def render()(implicit ctx: EvaluationContext): String = {
    properties().map(property => property.propertyName + ": " + String.valueOf(property.value.evaluate)).mkString("{", ", ", "}")
  }
}

object Schema {

  val UNIT_PROPERTY_NAME = "unit"
  val FORMAT_PROPERTY_NAME = "format"
  val LOCALE_PROPERTY_NAME = "locale"
  val ENCODING_PROPERTY_NAME = "encoding"
  val BASE_PROPERTY_NAME = "base"

  def apply(properties: Seq[SchemaProperty]): Schema = new DefaultSchema(properties)

  private class DefaultSchema(props: Seq[SchemaProperty]) extends Schema {
    override def properties()(implicit ctx: EvaluationContext): Seq[SchemaProperty] = props
  }
}

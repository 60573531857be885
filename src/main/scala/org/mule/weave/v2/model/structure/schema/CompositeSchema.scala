package org.mule.weave.v2.model.structure.schema

import org.mule.weave.v2.model.EvaluationContext

/**
  * A schema whose own properties override the ones of its parent. The parent is read only when
  * the properties are asked for.
  */
class CompositeSchema(local: Schema, parent: () => Schema) extends Schema {

  override def properties()(implicit ctx: EvaluationContext): Seq[SchemaProperty] = {
    val localProperties = local.properties()
    val localNames = localProperties.map(_.propertyName).toSet
    localProperties ++ parent().properties().filterNot(property => localNames.contains(property.propertyName))
  }
}

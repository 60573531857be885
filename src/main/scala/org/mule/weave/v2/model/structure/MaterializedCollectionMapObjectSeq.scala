/*
 * Presents a map from string names to values as an object seq whose keys carry no namespace. Name
 * lookups go straight to the map, while index access uses a sequence of the map's entries built on
 * first use. Index order is therefore the map's iteration order.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.{KeyValue, Value}

class MaterializedCollectionMapObjectSeq(entries: scala.collection.Map[String, Value[_]]) extends EagerObjectSeq with SimpleObjectSeq with AlreadyMaterializedObjectSeq {

  /**
   * Built once, on the first indexed access, and reused afterwards; the map is assumed not to
   * change after that.
   */
  private lazy val entriesSeq = entries.toSeq

  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    if (index < 0 || index >= size) {
      null
    } else {
      val value = entriesSeq(index.toInt)
      KeyValuePair(KeyValue(value._1), value._2)
    }
  }

  /**
   * Map keys are plain strings, so a name with a namespace can never match and yields null without
   * a lookup.
   */
  override def selectKeyValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyValuePair = {
    val qualifiedName = key.evaluate
    if (!qualifiedName.emptyNamespace()) {
      null
    } else {
      val option = entries.get(qualifiedName.name)
      if (option.isDefined) {
        KeyValuePair(KeyValue(qualifiedName.name), option.get)
      } else {
        null
      }
    }
  }

  /**
   * Same namespace rule as selectKeyValue, but only the value is returned.
   */
  override def selectValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Value[_] = {
    val qualifiedName = key.evaluate
    if (!qualifiedName.emptyNamespace()) {
      null
    } else {
      val option = entries.get(qualifiedName.name)
      if (option.isDefined) {
        option.get
      } else {
        null
      }
    }
  }

  /**
   * Map keys are unique, so no second pair can share the name; the pair from keyValueOf, if any,
   * becomes a one-entry seq.
   */
  override def allKeyValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ObjectSeq] = {
    keyValueOf(key).map { entry => ObjectSeq(entry) }
  }

  override def size()(implicit ctx: EvaluationContext): Long = entries.size

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.isEmpty
}

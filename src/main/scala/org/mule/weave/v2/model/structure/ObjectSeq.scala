package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.AttributesCapable
import org.mule.weave.v2.model.values.Value

/**
  * A trait to represent the sequence of key value pairs of an object.
  *
  * Lookups that find nothing return null (apply, selectKeyValue, selectValue) or None (keyValueOf,
  * allKeyValuesOf, attributeOf). A search key matches a pair's key as QualifiedName.matches says.
  */
trait ObjectSeq {

  /**
    * True when every pair of this sequence is already materialized.
    */
  def materialized(): Boolean = false

  /**
    * True when every pair and its children are already materialized.
    */
  def eagerMaterialized(): Boolean = false

  /**
    * Returns a sequence whose pairs are materialized. The pairs are materialized lazily, the first
    * time they are read.
    */
  def materialize()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (materialized()) {
      this
    } else {
      ObjectSeq(toIterator().map(kvp => kvp.materialize()), materialized = true)
    }
  }

  /**
    * Materializes every pair and its children now. Since 2.11 the pairs are eagerly materialized,
    * before that they were only materialized.
    */
  def eagerMaterialize()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (eagerMaterialized()) {
      this
    } else if (ctx.serviceManager.settingsService.execution().eagerMaterializationSupport) {
      doEagerMaterialization()
    } else {
      legacyEagerMaterialization()
    }
  }

  def legacyEagerMaterialization()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (materialized()) {
      this
    } else {
      ObjectSeq(toArray().map(kvp => kvp.materialize()), materialized = true, eagerMaterialized = false)
    }
  }

  def doEagerMaterialization()(implicit ctx: EvaluationContext): ObjectSeq = {
    ObjectSeq(toArray().map(kvp => kvp.eagerMaterialize()), materialized = true, eagerMaterialized = true)
  }

  /**
    * Creates an iterator that allows to iterate over the key value pairs
    */
  def toIterator()(implicit ctx: EvaluationContext): Iterator[KeyValuePair]

  def toSeq()(implicit ctx: EvaluationContext): Seq[KeyValuePair]

  def toArray()(implicit ctx: EvaluationContext): Array[KeyValuePair]

  /**
    * Returns the pair at the given index or null if there is no such index.
    */
  def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair

  def size()(implicit ctx: EvaluationContext): Long

  def isEmpty()(implicit ctx: EvaluationContext): Boolean = !toIterator().hasNext

  /**
    * Returns a sequence without the pairs whose key has the given name.
    */
  def removeKey(keyNameToRemove: QualifiedName)(implicit ctx: EvaluationContext): ObjectSeq

  /**
    * Returns the first pair whose key matches, or null if none does.
    */
  def selectKeyValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyValuePair = {
    val keyToSearch: QualifiedName = key.evaluate
    toIterator().find(kv => keyToSearch.matches(kv._1.evaluate)).orNull
  }

  def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[KeyValuePair] = {
    Option(selectKeyValue(key))
  }

  /**
    * Returns the value of the first pair whose key matches, or null if none does.
    */
  def selectValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Value[_] = {
    val keyValuePair = selectKeyValue(key)
    if (keyValuePair == null) {
      null
    } else {
      keyValuePair._2
    }
  }

  /**
    * Returns every pair whose key matches, in order, or None when none does.
    */
  def allKeyValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ObjectSeq] = {
    val keyToSearch: QualifiedName = key.evaluate
    val filter: Array[KeyValuePair] = toArray().filter(kv => keyToSearch.matches(kv._1.evaluate))
    if (filter.isEmpty) {
      None
    } else {
      Some(ObjectSeq(filter))
    }
  }

  /**
    * True when no key of this sequence has a namespace or attributes.
    */
  def onlySimpleKeys(): Boolean = false

  /**
    * Returns the attributes of the first key that matches.
    */
  def attributeOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = {
    val keyValuePair = selectKeyValue(key)
    if (keyValuePair == null) {
      None
    } else {
      keyValuePair._1 match {
        case attributesCapable: AttributesCapable => attributesCapable.attributes
        case _ => None
      }
    }
  }
}

object ObjectSeq {

  def apply(entries: Array[KeyValuePair]): ObjectSeq = new ArrayObjectSeq(entries, false)

  def apply(entries: Array[KeyValuePair], materialized: Boolean, eagerMaterialized: Boolean): ObjectSeq = {
    new ArrayObjectSeq(entries, materialized, eagerMaterialized)
  }

  def apply(entry: KeyValuePair): ObjectSeq = new ArrayObjectSeq(Array(entry), false)

  def apply(entries: Iterator[KeyValuePair]): ObjectSeq = new StreamObjectSeq(entries.toStream, false)

  def apply(entries: Iterator[KeyValuePair], materialized: Boolean): ObjectSeq = new StreamObjectSeq(entries.toStream, materialized)

  /**
    * Presents the map as an object, building each value with the mapper when it is read.
    */
  def apply(entries: Map[Any, Any], mapper: (Any, String) => Value[_]): ObjectSeq = new DynamicMapObjectSeq(entries, mapper)
}

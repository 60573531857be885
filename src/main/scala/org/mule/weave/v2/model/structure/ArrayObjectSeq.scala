/*
 * Keeps an object's key-value pairs in an array and answers every lookup by a linear scan,
 * returning null (or None for allKeyValuesOf) when no key matches. Keys are compared with the
 * searched name as receiver of matches, and the first match in array order wins. Two flags record
 * how far the entries have been materialized, and each materialization method returns this when
 * its flag is already set. Otherwise it builds a new seq over a new array and leaves this one
 * unchanged.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * A helper implementation of [[ObjectSeq]] that uses an Array as internal representation.
 *
 * @param entries the entries sequence
 */
private class ArrayObjectSeq(val entries: Array[KeyValuePair], override val materialized: Boolean, override
val eagerMaterialized: Boolean = false) extends EagerObjectSeq with IndexedObjectSeq {

  /**
   * Either flag is enough to return this. Otherwise the same array is handed to
   * LazyMaterializeArrayObjectSeq without materializing any pair here.
   */
  override def materialize()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (materialized || eagerMaterialized) {
      this
    } else {
      LazyMaterializeArrayObjectSeq(entries)
    }
  }

  /**
   * Only materialized is checked. The copy is marked materialized but not eagerMaterialized, so a
   * later doEagerMaterialization on it still maps every pair again.
   */
  override def legacyEagerMaterialization()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (materialized) {
      this
    } else {
      val materializedEntries: Array[KeyValuePair] = entries.map(kvp => kvp.materialize())
      new ArrayObjectSeq(materializedEntries, true)
    }
  }

  /**
   * The result sets both flags, so materialize and legacyEagerMaterialization on it return it
   * unchanged.
   */
  override def doEagerMaterialization()(implicit ctx: EvaluationContext): ObjectSeq = {
    if (eagerMaterialized) {
      this
    } else {
      val materializedEntries: Array[KeyValuePair] = entries.map(kvp => kvp.eagerMaterialize())
      new ArrayObjectSeq(materializedEntries, true, eagerMaterialized = true)
    }
  }

  /**
   * The backing array itself is returned, so writes into it by a caller show up in this seq.
   */
  override def toArray()(implicit ctx: EvaluationContext): Array[KeyValuePair] = entries

  /**
   * The bounds check comes before toInt, and size is at most Int.MaxValue, so the conversion
   * cannot wrap. With 3 entries, index 3 or -1 gives null.
   */
  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    if (index < 0 || index >= size) {
      null
    } else {
      entries(index.toInt)
    }
  }

  /**
   * Every matching pair is kept in its original order; with none, the result is None rather than
   * an empty seq.
   */
  override def allKeyValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ObjectSeq] = {
    val keyToSearch: QualifiedName = key.evaluate
    val filter: Array[KeyValuePair] = entries.filter(kv => keyToSearch.matches(kv._1.evaluate))
    if (filter.isEmpty) {
      None
    } else {
      Some(ObjectSeq(filter))
    }
  }

  override def size()(implicit ctx: EvaluationContext): Long = entries.length

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.length == 0

  /**
   * The index is the array position of the first match. Nothing found yields null, not an empty
   * selection.
   */
  override def keyValueOfWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[KeyValuePair] = {
    val keyToSearch: QualifiedName = key.evaluate
    entries.zipWithIndex.find { case (kv, _) =>
      keyToSearch.matches(kv._1.evaluate)
    }.map {
      case (kv, index) => IndexedSelection[KeyValuePair](this, index, kv)
    }.orNull
  }

  override def selectKeyValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyValuePair = {
    val keyToSearch: QualifiedName = key.evaluate
    entries.find { kv =>
      keyToSearch.matches(kv._1.evaluate)
    }.orNull
  }

  override def selectValueWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[Value[_]] = {
    val keyToSearch: QualifiedName = key.evaluate
    entries.zipWithIndex.find { case (kv, _) =>
      keyToSearch.matches(kv._1.evaluate)
    }.map {
      case (kv, index) => IndexedSelection[Value[_]](this, index, kv._2)
    }.orNull
  }
}

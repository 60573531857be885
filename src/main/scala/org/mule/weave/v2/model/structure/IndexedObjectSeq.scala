package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 * An [[ObjectSeq]] that can tell the index of the pair a key selects.
 */
trait IndexedObjectSeq extends ObjectSeq {

  /**
   * Returns the first pair whose key matches with its index, or null if none does.
   */
  def keyValueOfWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[KeyValuePair] = {
    val keyToSearch: QualifiedName = key.evaluate
    toIterator().zipWithIndex.find { case (kv, _) => keyToSearch.matches(kv._1.evaluate) }.map {
      case (kv, index) => IndexedSelection[KeyValuePair](this, index, kv)
    }.orNull
  }

  /**
   * Returns the value of the first pair whose key matches with its index, or null if none does.
   */
  def selectValueWithIndex(key: Value[QualifiedName])(implicit ctx: EvaluationContext): IndexedSelection[Value[_]] = {
    val keyToSearch: QualifiedName = key.evaluate
    toIterator().zipWithIndex.find { case (kv, _) => keyToSearch.matches(kv._1.evaluate) }.map {
      case (kv, index) => IndexedSelection[Value[_]](this, index, kv._2)
    }.orNull
  }
}

/*
 * Builds results by fetching every pair by index through size and apply before copying, converting
 * or filtering.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext

/**
  * Base class to implement an ObjectSeq that requires all the iteration of each key value pair in order
  * to fulfill the required operations, like 'removeKey' or 'toArray'
  */
abstract class EagerObjectSeq extends IndexAwareIteratorObjectSeq {

  override def toArray()(implicit ctx: EvaluationContext): Array[KeyValuePair] = {
    val s = size.toInt
    val result = new Array[KeyValuePair](s)
    var i = 0
    while (i < s) {
      result(i) = apply(i)
      i += 1
    }
    result
  }

  override def toSeq()(implicit ctx: EvaluationContext): Seq[KeyValuePair] = {
    toArray()
  }

  override def removeKey(keyNameToRemove: QualifiedName)(implicit ctx: EvaluationContext): ObjectSeq =
    // Drops a pair when the local names match and, if the key to remove has a namespace, the pair
    // has the same namespace. For example, removing ns#a keeps a plain a, while removing a drops
    // every a, namespaced or not.
    ObjectSeq(toArray().filterNot(kv => {
      val keyValuePairName = kv._1.evaluate
      val localNameMatches = keyValuePairName.name == keyNameToRemove.name
      if (localNameMatches && keyNameToRemove.namespace.isDefined) {
        val keyValueNamespace = keyValuePairName.namespace
        keyValueNamespace.isDefined && keyValueNamespace.get == keyNameToRemove.namespace.get
      } else {
        localNameMatches
      }
    }), materialized = materialized(), eagerMaterialized())

}

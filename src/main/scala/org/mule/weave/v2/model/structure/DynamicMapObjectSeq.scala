/*
 * Presents a Scala Map as an object sequence. Keys become the map keys' toString, and values are
 * built by mapper(value, keyString) whenever an entry is read. Lookups match the local name only,
 * and removing a key builds a new instance over the reduced map.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.{KeyValue, Value}

private class DynamicMapObjectSeq(entries: Map[Any, Any], mapper: (Any, String) => Value[_]) extends LazyObjectSeq with SimpleObjectSeq with AlreadyMaterializedObjectSeq {

  override def removeKey(keyNameToRemove: QualifiedName)(implicit ctx: EvaluationContext): ObjectSeq = {
    // Removes only a map key equal to the name string. A non-string key whose toString matches
    // stays.
    new DynamicMapObjectSeq(entries - keyNameToRemove.name, mapper)
  }

  override def toIterator()(implicit ctx: EvaluationContext): Iterator[KeyValuePair] = {
    // The mapper runs again on every iteration, so values are not cached, and the order follows
    // the Map's own iteration order.
    entries.toIterator.map { entry =>
      val keyString = entry._1.toString
      KeyValuePair(KeyValue(keyString), mapper(entry._2, keyString))
    }
  }

  override def selectKeyValue(key: Value[QualifiedName])(implicit ctx: EvaluationContext): KeyValuePair = {
    val qualifiedName = key.evaluate
    //TODO: once we start resolving keys based on namespaces we need to handle that case here
    // It can be that the value assigned to the variable is a key object with a namespace and in that
    // case will need to match also the namespace.
    if (qualifiedName.emptyNamespace) {
      // The lookup uses the plain name string, so a map entry keyed by a non-string value is not
      // found here.
      val option = entries.get(qualifiedName.name)
      if (option.isDefined) {
        return KeyValuePair(KeyValue(qualifiedName.name), mapper(option.get, qualifiedName.name))
      }
    }
    // Returns null, not a pair, when the key carries a namespace or the name is absent.
    null
  }

  /**
   * Wraps the single match, if any, in a one-entry ObjectSeq, because map keys cannot repeat.
   */
  override def allKeyValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ObjectSeq] = keyValueOf(key).map(entry => ObjectSeq(entry))

  override def size()(implicit ctx: EvaluationContext): Long = entries.size

  override def isEmpty()(implicit ctx: EvaluationContext): Boolean = entries.isEmpty
}

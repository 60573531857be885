/*
 * Base for object seqs that supply only an iterator: conversion to an array or seq, key removal
 * and index access are all built on a fresh toIterator call, so each of them walks the entries
 * again from the start.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.core.util.CollectionHelper
import org.mule.weave.v2.model.EvaluationContext

import scala.collection.mutable.ArrayBuffer

/**
 * A lazy implementation of [[ObjectSeq]]
 */
abstract class LazyObjectSeq extends ObjectSeq {

  override def toArray()(implicit ctx: EvaluationContext): Array[KeyValuePair] = {
    val result = new ArrayBuffer[KeyValuePair]()
    val it = toIterator()
    while (it.hasNext) {
      result += it.next()
    }
    CollectionHelper.kvpSeqToArray(result)
  }

  override def toSeq()(implicit ctx: EvaluationContext): Seq[KeyValuePair] = {
    this.toIterator().toSeq
  }

  /**
   * A pair is dropped when its local name equals the given name and, only if the given name has a
   * namespace, its own namespace is defined and equal. Removing plain "a" drops both "a" and
   * "ns:a"; removing "ns:a" keeps plain "a".
   */
  override def removeKey(keyNameToRemove: QualifiedName)(implicit ctx: EvaluationContext): ObjectSeq = {
    ObjectSeq(this.toIterator().filterNot {
      kv =>
        val keyValuePairName: QualifiedName = kv._1.evaluate
        val localNameMatches = keyValuePairName.name == keyNameToRemove.name
        if (localNameMatches && keyNameToRemove.namespace.isDefined) {
          val keyValueNamespace = keyValuePairName.namespace
          keyValueNamespace.isDefined && keyValueNamespace.get == keyNameToRemove.namespace.get
        } else {
          localNameMatches
        }
    })
  }

  /**
   * Reaching the index walks the iterator from its first entry, so the cost grows with the index.
   */
  override def apply(index: Long)(implicit ctx: EvaluationContext): KeyValuePair = {
    IteratorHelper.valueAt(index, toIterator())
  }

}

/*
 * Defines a sequence of name-value pairs in which every query walks whatever toIterator returns.
 * That makes keyValueOf, size and apply linear, and isEmpty costs one step. Implementations only
 * supply the iterator, and the companion builds one from either an iterator or a Seq.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

/**
 *
 * A trait to represent a sequence of multiple key value pairs
 */
trait NameSeq {
  /**
   * Transforms the logical sequence into a lazy sequence of multiple key value pairs
   */
  def toStream(): Stream[NameValuePair] = toIterator().toStream

  /**
   * Creates an iterator that allows to iterate over the multiple key value pairs
   */
  def toIterator(): Iterator[NameValuePair]

  /**
   * Returns the first values for a given key. It returns an Option in case that no value for the given
   * on could be found
   *
   * @param key the key to be searched.
   * @return if the key is found an option with the value otherwise empty
   */
  def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[NameValuePair] = {
    // The search key is evaluated once, before the scan, and each pair's name is evaluated only
    // when reached. The first match wins, so later pairs with the same name are never returned
    // here.
    val keyToSearch = key.evaluate
    toIterator().find { nameValuePair =>
      keyToSearch.matches(nameValuePair._1.evaluate)
    }
  }

  /**
   * Returns the amount of pairs of the sequence, this requires to iterate over all the elements
   * so it can require extra processing time.
   *
   * @return the number of key value pairs
   */
  def size()(implicit ctx: EvaluationContext): Int = toIterator().size

  /**
   * Only the first element is needed to decide emptiness, unlike size, which walks every pair.
   */
  def isEmpty: Boolean = toIterator().isEmpty

  /**
   * Allows to access directly each individual value but instead of an exception if there is no entry for the specified
   * index it will return None otherwise the NameValuePair wrapped in a option
   *
   * @param index the index of the value to retrieve
   * @return an option with the NameValuePair for the corresponding index if present
   */
  def apply(index: Int)(implicit ctx: EvaluationContext): Option[NameValuePair] = {
    IteratorHelper.apply(index, toIterator())
  }
}

object NameSeq {

  /**
   * Backed by an empty iterator, so size is 0 and apply returns None for any index.
   */
  def empty: NameSeq = NameSeq(Iterator.empty)

  def apply(seq: Iterator[NameValuePair]): NameSeq = new IteratorNameSeq(seq)

  def apply(seq: Seq[NameValuePair]): NameSeq = new SeqNameSeq(seq)

}

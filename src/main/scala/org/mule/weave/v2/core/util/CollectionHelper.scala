package org.mule.weave.v2.core.util

import org.mule.weave.v2.model.structure.KeyValuePair

object CollectionHelper {

  /**
   * Copies the pairs, in order, into a new array of exactly their number.
   */
  def kvpSeqToArray(seq: Seq[KeyValuePair]): Array[KeyValuePair] = seq.toArray
}

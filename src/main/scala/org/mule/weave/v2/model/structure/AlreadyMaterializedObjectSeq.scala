package org.mule.weave.v2.model.structure

/**
 * This trait represents that the implementation of the object seq is already materialized.
 */
trait AlreadyMaterializedObjectSeq extends ObjectSeq {

  /**
   * Fixed at true for every class that mixes this in, whatever its entries hold.
   */
  override def materialized: Boolean = true
}

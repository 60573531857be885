package org.mule.weave.v2.model.structure

/**
 * A value selected from an object sequence together with the index of its pair.
 */
case class IndexedSelection[+T](seq: ObjectSeq, index: Int, value: T)

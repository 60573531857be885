package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.values.Value

/**
  * An [[ArraySeq]] whose size is known and whose values are held in memory.
  */
trait BoundedArraySeq extends ArraySeq {

  override def inMemorySeq: Boolean = true

  override def isEmpty(): Boolean = size() == 0

  override def toArray(): Array[Value[_]] = {
    val result = new Array[Value[_]](size().toInt)
    val it = toIterator()
    var i = 0
    while (it.hasNext) {
      result(i) = it.next()
      i += 1
    }
    result
  }
}

/*
 * Walks an array of values in order, keeping one index that each next call reads and then
 * advances.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.values.Value

private class ArrayIterator(array: Array[Value[_]]) extends Iterator[Value[_]] {

  private var i = 0

  override def hasNext: Boolean = {
    array.length > i
  }

  override def next(): Value[_] = {
    val value = array(i)
    i += 1
    value
  }
}

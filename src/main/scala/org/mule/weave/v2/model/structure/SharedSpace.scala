/*
 * Holds a replaceable array of values that is read by index or copied out by range, and the
 * companion joins two arrays into one.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.values.Value

case class SharedSpace(var entries: Array[Value[_]]) {

  def toArray(from: Int, to: Int): Array[Value[_]] = {
    val length = to - from
    val entries = new Array[Value[_]](length)
    System.arraycopy(this.entries, from, entries, 0, length)
    entries
  }

  def apply(i: Int): Value[_] = entries(i)

}

object SharedSpace {
  def apply(a: Array[Value[_]], b: Array[Value[_]]): SharedSpace = {
    // With lengths 2 and 3, this makes 21 slots, and the last 16 stay null.
    val array = new Array[Value[_]](a.length + b.length + 16)
    System.arraycopy(a, 0, array, 0, a.length)
    System.arraycopy(b, 0, array, a.length, b.length)
    SharedSpace(array)
  }
}

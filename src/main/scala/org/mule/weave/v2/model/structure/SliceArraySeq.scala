/*
 * Views the first toIndex entries of a growable buffer that several slices may share. A slice that
 * ends at the buffer's end can append or concat in place and return a slice with a larger bound,
 * leaving older slices on their shorter prefix; other slices fall back to the parent append or a
 * composite sequence.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

import scala.collection.mutable.ArrayBuffer

private case class SliceArraySeq(buffer: ArrayBuffer[Value[_]], toIndex: Int, materialized: Boolean) extends BoundedArraySeq {

  // The buffer can only be extended in place when this slice covers all of it
  def canShareBuffer: Boolean = buffer.length == toIndex

  override def toIterator(): Iterator[Value[_]] = {
    new Iterator[Value[_]] {
      private var i = 0

      override def hasNext: Boolean = {
        i < toIndex
      }

      override def next(): Value[_] = {
        val result = buffer(i)
        i = i + 1
        result
      }
    }
  }

  override def toSeq(): Seq[Value[_]] = {
    if (canShareBuffer) {
      buffer
    } else {
      // Later slices may have grown the buffer, so only the first toIndex entries are copied out.
      buffer.slice(0, toIndex)
    }
  }

  override def toArray(): Array[Value[_]] = {
    val length: Int = toIndex
    val result = new Array[Value[_]](length)
    buffer.copyToArray(result, 0, length)
    result
  }

  override def concat(rightArray: ArraySeq)(implicit ctx: EvaluationContext): ArraySeq = rightArray match {
    // Example: a buffer of 3 with toIndex 3, concatenated with an in-memory slice of 2, yields a
    // slice with toIndex 5 over the same buffer.
    case rightIndexedArraySeq if (rightIndexedArraySeq.inMemorySeq && canShareBuffer) =>
      rightIndexedArraySeq match {
        case rightSlice@SliceArraySeq(_, _, _) if (rightSlice.canShareBuffer) =>
          buffer ++= rightSlice.toSeq()
          SliceArraySeq(buffer, buffer.length, this.materialized && rightIndexedArraySeq.materialized)
        case rightSeq@SeqArraySeq(_, _) =>
          buffer ++= rightSeq.toSeq
          SliceArraySeq(buffer, buffer.length, this.materialized && rightSeq.materialized)
        case _ =>
          CompositeArraySeq(this, rightArray)
      }
    case _ =>
      CompositeArraySeq(this, rightArray)
  }

  override def append(valueToAppend: Value[_])(implicit ctx: EvaluationContext): ArraySeq = {
    if (canShareBuffer) {
      // Keeps the buffer uniform: a materialized slice stores only materialized values.
      if (materialized) {
        buffer += valueToAppend.materialize(ctx)
      } else {
        buffer += valueToAppend
      }
      SliceArraySeq(buffer, buffer.length, this.materialized)
    } else {
      super.append(valueToAppend)
    }
  }

  override def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    if (index >= 0 && index < size()) {
      Some(buffer(index.toInt))
    } else {
      None
    }
  }

  override def size(): Long = toIndex
}

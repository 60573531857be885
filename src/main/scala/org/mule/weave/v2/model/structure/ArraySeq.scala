package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value

import scala.collection.mutable.ArrayBuffer

/**
  * A trait to represent the sequence of values of an array.
  */
trait ArraySeq {

  /**
    * True when every value of this sequence is already materialized.
    */
  def materialized(): Boolean

  /**
    * Creates an iterator that allows to iterate over the values
    */
  def toIterator(): Iterator[Value[_]]

  def toSeq(): Seq[Value[_]]

  def toArray(): Array[Value[_]] = toIterator().toArray

  /**
    * Returns the amount of values, this can require to iterate over all the elements.
    */
  def size(): Long

  def isEmpty(): Boolean = !toIterator().hasNext

  /**
    * Returns the value at the index, or None when there is no such index.
    */
  def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]]

  /**
    * True when the values are held in memory, so they can be copied cheaply.
    */
  def inMemorySeq: Boolean = false

  /**
    * Returns the values of this sequence followed by the ones of the given one.
    */
  def concat(rightArray: ArraySeq)(implicit ctx: EvaluationContext): ArraySeq = CompositeArraySeq(this, rightArray)

  /**
    * Returns the values of this sequence followed by the given value, leaving this unchanged. The
    * value is materialized when this sequence is.
    */
  def append(valueToAppend: Value[_])(implicit ctx: EvaluationContext): ArraySeq = {
    val value = if (materialized()) valueToAppend.materialize(ctx) else valueToAppend
    if (inMemorySeq) {
      val buffer = new ArrayBuffer[Value[_]]()
      buffer ++= toIterator()
      buffer += value
      ArraySeq(buffer, materialized())
    } else {
      CompositeArraySeq(this, ArraySeq(Array[Value[_]](value), materialized()))
    }
  }

  /**
    * Returns a sequence whose values are materialized the first time they are read.
    */
  def materialize()(implicit ctx: EvaluationContext): ArraySeq = {
    if (materialized()) {
      this
    } else if (inMemorySeq) {
      new LazyMaterializeArrayArraySeq(toArray())
    } else {
      SeqArraySeq(toIterator().map(value => value.materialize(ctx)).toStream, materialized = true)
    }
  }
}

object ArraySeq {

  /**
    * Later appends and concats to the result grow the same buffer in place.
    */
  def apply(buffer: ArrayBuffer[Value[_]], materialized: Boolean): ArraySeq = SliceArraySeq(buffer, buffer.length, materialized)

  def apply(entries: Array[Value[_]], materialized: Boolean): ArraySeq = new ArrayArraySeq(entries, materialized)

  def apply(entries: Seq[Value[_]]): ArraySeq = SeqArraySeq(entries, materialized = false)

  def apply(entries: Seq[Value[_]], materialized: Boolean): ArraySeq = SeqArraySeq(entries, materialized)
}

/**
  * An [[ArraySeq]] over an array of values.
  */
private class ArrayArraySeq(entries: Array[Value[_]], override val materialized: Boolean) extends BoundedArraySeq {

  override def toIterator(): Iterator[Value[_]] = new ArrayIterator(entries)

  override def toSeq(): Seq[Value[_]] = entries

  override def apply(index: Long)(implicit ctx: EvaluationContext): Option[Value[_]] = {
    if (index < 0 || index >= entries.length) None else Some(entries(index.toInt))
  }

  override def size(): Long = entries.length

  override def materialize()(implicit ctx: EvaluationContext): ArraySeq = {
    if (materialized) this else new LazyMaterializeArrayArraySeq(entries)
  }
}

package org.mule.weave.v2.model.structure

/**
  * The indexes of the chars a buffer holds, both ends included: a buffer of 4096 chars that
  * starts at 0 goes from 0 to 4095.
  */
case class CharsIndexRange(from: Int, to: Int) {

  def contains(index: Int): Boolean = from <= index && index <= to
}

package org.mule.weave.v2.core.util

import org.mule.weave.v2.model.structure.BufferedCharSequence

object CharSequenceUtils {
  /**
   * Other CharSequence types are copied into a String first. trim treats every char up to U+0020
   * as blank.
   */
  def isBlank(cs: CharSequence): Boolean = {
    cs match {
      case str: String =>
        str.trim().isEmpty
      case cs: BufferedCharSequence => cs.isBlank
      case _ =>
        cs.toString.trim.isEmpty
    }
  }

  def isEmpty(cs: CharSequence): Boolean = {
    cs match {
      case str: String =>
        str.isEmpty
      case cs: BufferedCharSequence => cs.isEmptyCharSequence
      case _ =>
        cs.toString.isEmpty
    }
  }

  /**
   * When one side is a String, equality is decided by the other side's equals.
   */
  def equals(a: CharSequence, b: CharSequence): Boolean = {
    a match {
      case _: String =>
        //if a is a string ensure b is the first argument so that b's implementation of equals does the comparison
        b == a
      case _ =>
        a == b
    }
  }
}

/*
 * Presents the first toIndex chunks of an ArrayBuffer as one CharSequence without joining them up
 * front. length, charAt and subSequence walk the chunks in order, summing chunk lengths to find
 * which chunk holds a position. toString joins the chunks once and caches the result, and from
 * then on length, charAt and subSequence read that string instead. Entries at or past toIndex are
 * never read.
 */
package org.mule.weave.v2.model.structure

import java.lang

import scala.collection.generic.Growable
import scala.collection.mutable.ArrayBuffer

class SliceCharSequence(val buffer: ArrayBuffer[CharSequence], toIndex: Int) extends WeaveCharSequence with ToStringIterator {

  def canShareBuffer: Boolean = {
    // True only when the slice covers every entry the buffer holds right now, so appending to the
    // buffer makes it false.
    buffer.length == toIndex
  }

  def appendInto(target: Growable[CharSequence]): Growable[CharSequence] = {
    var i = 0
    while (i < toIndex) {
      target += buffer(i)
      i += 1
    }
    target
  }

  /**
   * -1 marks the length as not yet computed; neither cache is ever reset.
   */
  private var calcLength = -1
  private var toStringResult: String = null

  override def length(): Int = {
    if (calcLength == -1) {
      if (toStringResult != null) {
        calcLength = toStringResult.length
      } else {
        calcLength = 0
        var i = 0
        while (i < toIndex) {
          calcLength += buffer(i).length()
          i += 1
        }
      }
    }
    calcLength
  }

  override def charAt(index: Int): Char = {
    if (toStringResult != null) {
      return toStringResult.charAt(index)
    }
    if (index < 0) {
      throw new IndexOutOfBoundsException(s"Index out of range: $index")
    }
    var seen = 0
    var i = 0
    var head: CharSequence = null
    // For chunks "ab","cde" and index 3, the first chunk ends at 2, so the second chunk returns
    // charAt(1) = 'd'.
    while (seen < index + 1 && i < toIndex) {
      head = buffer(i)
      if (seen + head.length > index) {
        return head.charAt(index - seen)
      }
      seen += head.length
      i += 1
    }
    throw new IndexOutOfBoundsException(s"Index out of range: $index")
  }

  override def subSequence(start: Int, end: Int): CharSequence = {
    if (start < 0) {
      throw new IndexOutOfBoundsException(s"Start Index out of range: $start")
    }
    if (end < 0) {
      throw new IndexOutOfBoundsException(s"End Index out of range: $end")
    }
    // An empty range up to the length returns "" without scanning chunks.
    if (start == end && start <= length()) {
      return ""
    }
    if (toStringResult != null) {
      return toStringResult.subSequence(start, end)
    }
    var seen = 0
    var i = 0
    var head: CharSequence = null
    while (seen < start + 1 && i < toIndex) {
      head = buffer(i)
      if (seen + head.length > start) {
        val newLength = (end - start)
        // This is an end offset inside head. For "ab","cde" with start 1 and end 4, it takes "b",
        // then "cd" from the next chunk, giving "bcd".
        val headLength = Math.min(head.length, end - seen)
        val sb: java.lang.StringBuilder = new lang.StringBuilder(head.subSequence(start - seen, headLength))
        i += 1
        seen += headLength
        while (sb.length() < newLength && i < toIndex) {
          head = buffer(i);
          val length = Math.min(head.length(), end - seen);
          sb.append(head.subSequence(0, length))
          i += 1
          seen += length
        }
        // Falls through to the exception when the chunks run out before end.
        if (sb.length() == newLength) {
          return sb
        }
        throw new IndexOutOfBoundsException(s"Index out of range: $end");
      }
      seen += head.length
      i += 1
    }
    throw new IndexOutOfBoundsException(s"Index out of range: $start")
  }

  override def toString(): String = {
    if (toStringResult == null) {
      val sb: java.lang.StringBuilder = new lang.StringBuilder()
      var i = 0
      while (i < toIndex) {
        sb.append(buffer(i))
        i += 1
      }
      toStringResult = sb.toString
    }
    toStringResult
  }

  override def iterator(): Iterator[CharSequence] = {
    new Iterator[CharSequence] {
      private var i = 0

      override def hasNext: Boolean = i < toIndex

      override def next(): CharSequence = {
        val result = buffer(i)
        i += 1
        result
      }
    }
  }
}

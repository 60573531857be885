/*
 * Keeps the whole string in memory and serves it as a BufferedCharSequence that yields at most one
 * chunk, so iteration, blank checks and foreach read the source directly.
 */
package org.mule.weave.v2.model.structure

class InMemoryBufferedCharSequence(source: String) extends BufferedCharSequence {

  override def length(): Int = source.length

  override def lengthCompare(len: Int): Int = {
    // A negative len always compares as longer. A shorter source returns the negative difference,
    // e.g. length 3 against 5 gives -2, while a longer one returns 1.
    if (len < 0) {
      1
    } else {
      if (length() == len) {
        0
      } else if (length() > len) {
        1
      } else {
        length() - len
      }
    }
  }

  override def iterator(): Iterator[String] = {
    // An empty source yields no chunk at all, so isBlank is true and foreach never runs its
    // action.
    if (source.isEmpty) {
      Iterator.empty
    } else {
      Iterator.single(source)
    }
  }

  override def trim: BufferedCharSequence = InMemoryBufferedCharSequence(source.trim)

  override def charAt(index: Int): Char = {
    //String perform this check
    try {
      source.charAt(index)
    } catch {
      // StringIndexOutOfBoundsException is rethrown as a plain IndexOutOfBoundsException, as the
      // reader-based sequence throws.
      case e: StringIndexOutOfBoundsException => {
        //this is to support uniformity with the readonly reader
        throw new IndexOutOfBoundsException(s"Index out of range: ${index}")
      }
    }
  }

  override def subSequence(beginIndex: Int, endIndex: Int): BufferedCharSequence = {
    try {
      InMemoryBufferedCharSequence(source.substring(beginIndex, endIndex))
    } catch {
      case e: StringIndexOutOfBoundsException => {
        //this is to support uniformity with the readonly reader
        throw new IndexOutOfBoundsException(s"start: ${beginIndex}, end: ${endIndex}, length lower than end index")
      }
    }
  }

  override def toString(): String = source
}

object InMemoryBufferedCharSequence {

  def apply(source: String): InMemoryBufferedCharSequence = new InMemoryBufferedCharSequence(source)

}

/*
 * Wraps an existing iterator as a NameSeq, returning that same iterator.
 */
package org.mule.weave.v2.model.structure

private class IteratorNameSeq(value: Iterator[NameValuePair]) extends NameSeq {

  override def toIterator(): Iterator[NameValuePair] = value
}

/*
 * Declares a source that yields its text as character chunks.
 */
package org.mule.weave.v2.model.structure

trait ToStringIterator {

  def iterator() : Iterator[CharSequence]
}

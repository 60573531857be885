/*
 * Marks a buffered reader position by one Long offset, compared by value as a case class.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.structure.BufferedCharSequenceReaderPosition

case class UTF8BufferedCharSequenceReaderPosition(offset: Long) extends BufferedCharSequenceReaderPosition

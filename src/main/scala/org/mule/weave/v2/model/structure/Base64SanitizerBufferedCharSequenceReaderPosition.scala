/*
 * Records a reader position as a single Int index; being a case class, two positions compare equal
 * by that index.
 */
package org.mule.weave.v2.model.structure

case class Base64SanitizerBufferedCharSequenceReaderPosition(index: Int) extends BufferedCharSequenceReaderPosition

/*
 * Declares a reader contract whose position() values of type T are the kind seek accepts.
 */
package org.mule.weave.v2.model.structure

trait StreamSourceBufferedCharSequenceReader[T <: StreamSourceBufferedCharSequencePosition] {

  def reset(): Unit
  def seek(position: T)
  def position(): T
  def read(length: Int): Option[String]
  def readAll(): String

}

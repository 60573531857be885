/*
 * A contract for reading text chunk by chunk, with positions that can be saved and later passed to
 * seek.
 */
package org.mule.weave.v2.model.structure

trait BufferedCharSequenceReader[T <: BufferedCharSequenceReaderPosition] {

  def reset()

  def seek(position: T)

  def position(): T

  def readChunk(): Option[String]

  def readAll(): String
}

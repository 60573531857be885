package org.mule.weave.v2.model.structure

/**
 * Save a point with position() and resume from it later with seek.
 */
trait BufferedCharSequenceReader[T <: BufferedCharSequenceReaderPosition] {

  def reset(): Unit

  def seek(position: T): Unit

  def position(): T

  def readChunk(): Option[String]

  def readAll(): String
}

trait BufferedCharSequenceReaderPosition

package org.mule.weave.v2.parser.location

/**
 * A place in a source: a script, a document being read, or nowhere known.
 */
trait Location {

  /**
   * A human readable description of this place, used in error messages.
   */
  def locationString: String

  override def toString: String = locationString
}

/**
 * The location of values and errors that come from no source, for example those built by host code.
 */
object UnknownLocation extends Location {
  override def locationString: String = "Unknown location"
}

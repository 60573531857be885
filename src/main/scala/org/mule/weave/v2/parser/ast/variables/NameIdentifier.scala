package org.mule.weave.v2.parser.ast.variables

import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.parser.location.UnknownLocation

/**
 * A name written in a script, possibly qualified by the modules it lives in: `dw::core::Strings`
 * has the local name `Strings` and the parent `dw::core`.
 *
 * @param name     the whole name, with its `::`-separated module path
 * @param theLocation where the name is written
 */
case class NameIdentifier(name: String, private val theLocation: Location = UnknownLocation) extends LocationCapable {

  /**
   * True for a name without a module path.
   */
  def isLocalReference: Boolean = !name.contains(NameIdentifier.SEPARATOR)

  /**
   * The module path of the name, or None for a local reference.
   */
  def parent: Option[NameIdentifier] = {
    val index = name.lastIndexOf(NameIdentifier.SEPARATOR)
    if (index < 0) None else Some(NameIdentifier(name.substring(0, index), theLocation))
  }

  /**
   * The last part of the name.
   */
  def localName: NameIdentifier = {
    val index = name.lastIndexOf(NameIdentifier.SEPARATOR)
    if (index < 0) this else NameIdentifier(name.substring(index + NameIdentifier.SEPARATOR.length), theLocation)
  }

  override def location(): Location = theLocation

  override def toString: String = name
}

object NameIdentifier {
  val SEPARATOR = "::"
}

package org.mule.weave.v2.model.service

/**
  * A privilege an execution needs to do something. A privilege granted to a parent covers its
  * children. Privileges are equal when their names are.
  *
  * @param name   the name, for example fs::Read
  * @param parent the broader privilege that covers this one
  */
class WeaveRuntimePrivilege(val name: String, val parent: Option[WeaveRuntimePrivilege] = None) {

  override def equals(other: Any): Boolean = other match {
    case that: WeaveRuntimePrivilege => name == that.name
    case _ => false
  }

  override def hashCode(): Int = name.hashCode

  override def toString: String = name
}

object WeaveRuntimePrivilege {

  /**
   * The privilege that covers every other.
   */
  val ROOT_ACCESS = new WeaveRuntimePrivilege("Root")

  def apply(name: String, parent: Option[WeaveRuntimePrivilege] = None): WeaveRuntimePrivilege = new WeaveRuntimePrivilege(name, parent)
}

package org.mule.weave.v2.model.structure

import javax.xml.namespace.QName

case class QualifiedName(name: String, namespace: Option[Namespace]) {

  override def equals(obj: Any): Boolean = {
    obj match {
      case to: QualifiedName =>
        if (this.name != to.name) {
          false
        } else {
          if (this.hasNamespace() && to.hasNamespace()) {
            this.namespace.get.uri == to.namespace.get.uri
          } else if (this.emptyNamespace() && to.emptyNamespace()) {
            true
          } else {
            //they are not either both with or with out namespace
            //or they have different namespaces
            if (this.hasNamespace() && to.emptyNamespace()) {
              true
            } else if (this.emptyNamespace() && to.hasNamespace()) {
              //lets do old weave fallback
              //if one of the parts of the key have no namespace
              //match only on the key name
              true
            } else {
              false
            }
          }
        }
      case _ => false
    }
  }

  def hasNamespace(): Boolean = {
    // Some with an empty URI is treated like None.
    this.namespace.isDefined && this.namespace.exists(ns => ns.uri.nonEmpty)
  }

  def emptyNamespace(): Boolean = {
    this.namespace.forall(ns => ns.uri.isEmpty)
  }

  def matches(to: QualifiedName): Boolean = {
    var matches: Boolean = this.name == to.name
    // Without a URI on this side the names alone decide; with one, the other must carry the same
    // URI.
    if (matches && this.hasNamespace()) {
      matches = matches && to.hasNamespace() && to.namespace.get.uri == this.namespace.get.uri
    }
    matches
  }

  def toQName(): QName = namespace match {
    case Some(ns) => new QName(ns.uri, name, ns.prefix)
    case None => new QName(name)
  }

  override def hashCode(): Int = {
    // equals falls back to the name alone when either side has no URI, so only the name is hashed.
    name.hashCode
  }

  override def toString: String = namespace match {
    // Shows the prefix, not the URI, e.g. prefix "ns" and name "a" give "ns#a".
    case Some(ns) => s"${ns.prefix}#$name"
    case None => name
  }
}

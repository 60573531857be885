/*
 * Serves service lookups from a fixed map of class to implementations, giving an empty sequence
 * for unbound classes.
 */
package org.mule.weave.v2.core.env

class StaticServiceProvider(bindings: Map[Class[_], Seq[_]]) extends ServiceProvider {

  override def serviceImplementations[T](service: Class[T]): Seq[T] = {
    bindings.getOrElse(service, Nil).asInstanceOf[Seq[T]]
  }

}

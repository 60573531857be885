/*
 * Tracks registered AutoCloseable resources and closes them all at once. An item can also be
 * closed early or untracked on its own, and exceptions thrown while closing are swallowed.
 */
package org.mule.weave.v2.module.reader

import scala.collection.mutable

class ResourceManager extends AutoCloseable {

  private var resourcesToClose: mutable.HashSet[AutoCloseable] = mutable.HashSet()

  def unregisterCloseable[T <: AutoCloseable](item: T): Unit = {
    resourcesToClose.remove(item)
  }

  def closeResourceNow[T <: AutoCloseable](item: T): Unit = {
    try {
      item.close()
    } catch {
      case e: Exception =>
       //ignored we are closing.
    } finally {
      unregisterCloseable(item)
    }
  }

  /**
   * A MaybeClosable is tracked only when requireClose() is true, while any other closeable is
   * always tracked. The item is returned so the call can wrap a constructor inline.
   */
  def registerCloseable[T <: AutoCloseable](item: T): T = {
    item match {
      case closeable: MaybeClosable => if (closeable.requireClose()) {
        resourcesToClose += item
      }
      case _ => resourcesToClose += item
    }
    item
  }

  final override def close(): Unit = {
    resourcesToClose.foreach { c =>
      try {
        c.close()
      } catch {
        case e: Exception =>
          //Ignored
      }
    }
    // Emptying the set lets the manager be reused after close without closing the same items
    // twice.
    resourcesToClose = mutable.HashSet()
  }

}

object ResourceManager {
  def apply() = new ResourceManager()
}

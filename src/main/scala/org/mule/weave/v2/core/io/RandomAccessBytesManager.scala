/*
 * Wraps random-access byte stores in ManagedRandomAccessBytes and registers each wrapper with one
 * Cleaner shared by every manager. When a wrapper is no longer reachable, the cleaner runs a
 * CleanupAction on the unwrapped store. If that store is still open, the action prints a warning
 * and closes it. The action holds the raw store, not the wrapper, so registration does not keep
 * the wrapper reachable.
 */
package org.mule.weave.v2.core.io

import org.mule.weave.v2.model.service.api.ReadOnlyRandomAccessBytes
import org.mule.weave.v2.model.service.api.ReadWriteRandomAccessBytes

import java.lang.ref.Cleaner

class RandomAccessBytesManager {

  import RandomAccessBytesManager._

  def manage(randomAccessBytes: ReadWriteRandomAccessBytes): ReadWriteRandomAccessBytes = {
    val managed = randomAccessBytes match {
      // Both branches wrap the same object, but the match gives it the file-based static type,
      // which picks the matching ManagedRandomAccessBytes overload.
      case file: FileBasedReadWriteRandomAccessBytes => ManagedRandomAccessBytes(file)
      case _                                         => ManagedRandomAccessBytes(randomAccessBytes)
    }
    CLEANER.register(managed, new CleanupAction(randomAccessBytes))
    managed
  }

  def manage(randomAccessBytes: FileBasedReadOnlyRandomAccessBytes): FileBasedReadOnlyRandomAccessBytes = {
    val managed = ManagedRandomAccessBytes(randomAccessBytes)
    CLEANER.register(managed, new CleanupAction(randomAccessBytes))
    managed
  }

  /**
    * Don't intend this to be used outside the manager.
    *
    */
  private class CleanupAction(randomAccessBytes: ReadOnlyRandomAccessBytes) extends Runnable {
    override def run(): Unit = {
      try {
        if (!randomAccessBytes.isClosed) {
          println(s"[warning] ReadOnlyRandomAccessBytes(name: `${randomAccessBytes.getName}` is being GCed but is still open. It is going to be closed to avoid tmp leaks.")
          randomAccessBytes match {
            // File-based stores are closed with closeSync, and any other store with close.
            case fileRandomAccess: FileBasedReadOnlyRandomAccessBytes => fileRandomAccess.closeSync()
            case _                                                    => randomAccessBytes.close()
          }

        }
      } catch {
        // Any exception from the check or the close is dropped without a report.
        case _: Exception =>
        // we will avoid any exception
      }
    }
  }

}

object RandomAccessBytesManager {
  private val CLEANER = Cleaner.create

  def apply() = new RandomAccessBytesManager()
}

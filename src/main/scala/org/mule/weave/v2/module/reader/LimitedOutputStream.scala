/*
 * Passes writes through to a delegate stream while counting down a byte budget that starts at
 * maxSize. It throws OutputFileSizeExceeded before any write that would push the budget below
 * zero; close, flush and toString go straight to the delegate.
 */
package org.mule.weave.v2.module.reader

import java.io.OutputStream

import org.mule.weave.v2.core.exception.OutputFileSizeExceeded
import org.mule.weave.v2.model.service.SettingsService
import org.mule.weave.v2.parser.location.UnknownLocation

class LimitedOutputStream(delegate: OutputStream, maxSize: Long)(settingsService: SettingsService) extends OutputStream {

  private var remainingBytes: Long = maxSize

  private def failIfMaxSizeReached(toWrite: Int): Unit = {
    // Reaching exactly zero is allowed: with maxSize 10, writes of 6 and 4 bytes pass, and a
    // further 1-byte write throws.
    if (remainingBytes - toWrite < 0) {
      throw new OutputFileSizeExceeded(UnknownLocation, settingsService)
    }
  }

  private def verifySizeAndUpdateRemainder(amount: Int): Unit = {
    failIfMaxSizeReached(amount)
    // The budget is deducted before the delegate write, so bytes count even if the delegate then
    // fails.
    remainingBytes = remainingBytes - amount
  }


  override def write(b: Array[Byte]): Unit = {
    verifySizeAndUpdateRemainder(b.length)
    delegate.write(b)
  }

  /**
   * Only len is charged, not the length of the whole array.
   */
  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    verifySizeAndUpdateRemainder(len)
    delegate.write(b, off, len)
  }

  override def write(b: Int): Unit = {
    verifySizeAndUpdateRemainder(1)
    delegate.write(b)
  }

  override def close(): Unit = {
    delegate.close()
  }

  override def flush(): Unit = {
    delegate.flush()
  }

  override def toString(): String = {
    delegate.toString
  }
}

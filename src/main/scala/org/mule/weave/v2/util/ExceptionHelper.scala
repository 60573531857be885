/*
 * Captures the text printStackTrace writes for a throwable and returns it as one String.
 */
package org.mule.weave.v2.util

import java.io.PrintWriter
import java.io.StringWriter

object ExceptionHelper {

  def getStackTraceString(t: Throwable): String = {
    val stackTrace: StringWriter = new StringWriter
    // Printing goes into the in-memory buffer instead of standard error.
    t.printStackTrace(new PrintWriter(stackTrace))

    stackTrace.toString
  }
}

package org.mule.weave.v2.utils

object StringHelper {

  /**
   * The text itself when it fits in maxLength chars; else its start cut to end in `...` within
   * maxLength chars.
   */
  def abbreviate(str: String, maxLength: Int): String = {
    if (str.length <= maxLength) {
      str
    } else if (maxLength <= 3) {
      str.substring(0, maxLength)
    } else {
      str.substring(0, maxLength - 3) + "..."
    }
  }
}

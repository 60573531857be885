/*
 * Strips every whitespace character, line breaks included, from Base64 text so strict decoders
 * accept it.
 */
package org.mule.weave.v2.core.util

import java.util.regex.Pattern

object Base64Helper {
  private val WHITESPACES_PATTERN = Pattern.compile("\\s")

  def sanitize(encodedBase64CharSequence: CharSequence): String = {
    WHITESPACES_PATTERN.matcher(encodedBase64CharSequence).replaceAll("")
  }

}

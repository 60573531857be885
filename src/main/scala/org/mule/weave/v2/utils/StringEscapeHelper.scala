package org.mule.weave.v2.utils

import org.mule.weave.v2.core.exception.WeaveIllegalArgumentException
import org.mule.weave.v2.parser.location.Location

object StringEscapeHelper {

  /**
   * Turns the escapes of tab, newline, carriage return, backspace, form feed, backslash and quotes,
   * and unicode escapes of four hex digits, into the chars they stand for.
   * An unknown escape keeps its char; a unicode escape without four hex digits, or a lone trailing
   * backslash, raises WeaveIllegalArgumentException at location.
   */
  def unescapeString(str: String, location: Location): String = {
    val builder = new StringBuilder(str.length)
    var i = 0
    while (i < str.length) {
      val c = str.charAt(i)
      if (c == '\\') {
        if (i + 1 >= str.length) {
          throw new WeaveIllegalArgumentException(s"Invalid escape at the end of `$str`.", location)
        }
        str.charAt(i + 1) match {
          case 't' => builder.append('\t')
          case 'n' => builder.append('\n')
          case 'r' => builder.append('\r')
          case 'b' => builder.append('\b')
          case 'f' => builder.append('\f')
          case 'u' =>
            val hex = if (i + 6 <= str.length) str.substring(i + 2, i + 6) else ""
            if (hex.length != 4 || !hex.forall(h => Character.digit(h, 16) >= 0)) {
              throw new WeaveIllegalArgumentException(s"Invalid unicode escape in `$str`, expecting four hex digits after `\\u`.", location)
            }
            builder.append(Integer.parseInt(hex, 16).toChar)
            i += 4
          case other => builder.append(other)
        }
        i += 2
      } else {
        builder.append(c)
        i += 1
      }
    }
    builder.toString
  }
}

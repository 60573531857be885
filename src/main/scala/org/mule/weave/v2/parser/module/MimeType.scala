package org.mule.weave.v2.parser.module

/**
 * A media type such as `application/json; charset=UTF-8`: main type, subtype and parameters.
 */
case class MimeType(mainType: String, subtype: String, parameters: Map[String, String] = Map()) {

  /**
   * Only `type/subtype`, with no parameters.
   */
  def toStringWithoutParameters: String = s"$mainType/$subtype"

  /**
   * Whether `other` names the same type, ignoring case and parameters.
   */
  def includes(other: MimeType): Boolean = {
    mainType.equalsIgnoreCase(other.mainType) && subtype.equalsIgnoreCase(other.subtype)
  }

  override def toString: String = {
    toStringWithoutParameters + parameters.map({ case (k, v) => s"; $k=$v" }).mkString
  }
}

object MimeType {

  /**
   * Parses `type/subtype` followed by any `; name=value` parameters; surrounding spaces are dropped
   * and quoted values are unquoted. Text without a `/`, or with an empty part, is rejected with an
   * IllegalArgumentException.
   */
  def fromSimpleString(mimeType: String): MimeType = {
    val parts = mimeType.split(';')
    val fullType = parts(0).trim
    val slash = fullType.indexOf('/')
    if (slash <= 0 || slash == fullType.length - 1 || fullType.indexOf('/', slash + 1) >= 0) {
      throw new IllegalArgumentException(s"Invalid mime type `$mimeType`, expecting `type/subtype`.")
    }
    val parameters = parts.drop(1).map(_.trim).filter(_.nonEmpty).map(param => {
      val equal = param.indexOf('=')
      if (equal <= 0) {
        throw new IllegalArgumentException(s"Invalid parameter `$param` in mime type `$mimeType`.")
      }
      val value = param.substring(equal + 1).trim
      val unquoted = if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) value.substring(1, value.length - 1) else value
      param.substring(0, equal).trim -> unquoted
    })
    MimeType(fullType.substring(0, slash).trim, fullType.substring(slash + 1).trim, parameters.toMap)
  }
}

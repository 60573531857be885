/*
 * Describes an optional single-character module setting whose data type is a string. It turns raw
 * setting input into an Option[Char]: text is checked by char validation before its first char is
 * kept, Option values pass through unchanged, and null becomes None.
 */
package org.mule.weave.v2.module.option

import org.mule.weave.v2.model.types.StringType
import org.mule.weave.v2.parser.location.Location

case class OptionalCharModuleOption(name: String,
                                    defaultValue: Option[Char] = None,
                                    simpleDescription: String = "",
                                    override val possibleValues: Set[Char] = Set(),
                                    required: Boolean = false,
                                    override val kind: Int = OptionKind.READER_WRITER,
                                    override val descriptionUrl: String = "") extends ModuleOption {

  override type T = Option[Char]
  override val dataType = StringType

  // Empty text and the literal "null" mean no value; otherwise the first char is taken
  override def toSettingValue(v: Any, location: Location): Any = v match {
    case str: CharSequence =>
      val s = str.toString
      if (s.isEmpty || s == "null") {
        None
      } else {
        SettingsValidation.validateIsChar(name, s)
        Some(s.charAt(0))
      }
    case v: Option[Char] => v
    case null => None
    // Any other value, such as a number, is validated and reduced to the first char of its
    // toString, so 42 gives '4' if validation accepts it.
    case v =>
      val strValue = v.toString
      SettingsValidation.validateIsChar(name, strValue)
      Some(strValue.charAt(0))
  }
}

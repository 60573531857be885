package org.mule.weave.v2.module.option

import org.mule.weave.v2.core.exception.{InvalidNumberRangeException, InvalidOptionValueException}
import org.mule.weave.v2.model.service.DefaultLoggingService
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.Location
import org.mule.weave.v2.utils.StringEscapeHelper

/**
 * Tells whether a data format option applies to the reader, the writer or both.
 */
object OptionKind {
  /**
   * The data format can contains an option for the reader
   */
  val READER: Int = 0
  /**
   * The data format can contains an option for the writer
   */
  val WRITER: Int = 1
  /**
   * The data format can contains an option for the reader and the writer
   */
  val READER_WRITER: Int = 2

  /**
   * READER_WRITER options count as reader options too.
   */
  def isReaderOption(kind: Int): Boolean = READER == kind || READER_WRITER == kind
}

/**
 * An option of a data format's reader or writer: its name, description, type, default and the
 * values it accepts.
 */
trait ModuleOption {

  /**
   * The type of the values this option holds.
   */
  type T

  def name: String

  def defaultValue: Any

  def simpleDescription: String

  /**
   * Where the option is documented at length; empty when nowhere.
   */
  def descriptionUrl: String = ""

  /**
   * The simple description, followed by where to read more when a URL is set.
   */
  def description: String = {
    if (descriptionUrl.isEmpty) simpleDescription else s"$simpleDescription For more information see: $descriptionUrl"
  }

  /**
   * The values the option accepts; empty means any.
   */
  def possibleValues: Set[_] = Set.empty

  def required: Boolean

  def kind: Int = OptionKind.READER_WRITER

  def dataType: Type

  /**
   * Turns the value a user sets into the value the settings hold.
   */
  def toSettingValue(v: Any, location: Location): Any = v
}

case class CharModuleOption(name: String,
                            defaultValue: Char,
                            simpleDescription: String = "",
                            override val possibleValues: Set[Char] = Set.empty,
                            required: Boolean = false,
                            override val kind: Int = OptionKind.READER_WRITER,
                            override val descriptionUrl: String = "",
                            nullable:Boolean = false) extends ModuleOption {

  /**
   * Char options are declared with the string type.
   */
  override val dataType: StringType.type = StringType

  override def toSettingValue(v: Any, location: Location): Any = {
    v match {
      case strValue: CharSequence =>
        val str = strValue.toString
        if(nullable && (str.isEmpty || str == "null")){
          // A nullable option maps an empty string or the literal "null" to the NUL character 0x0
          // instead of failing.
          0x0.toChar
        }else if(!nullable && str.isEmpty){
          throw new InvalidOptionValueException(location, name, None)
        }else{
          //The value is an escaped string and we need to validate if its a char
          if (str.length > 1 && str.charAt(0) == '\\') {
            //Unescape the string
            val theValue = StringEscapeHelper.unescapeString(str, location = location)
            // Validate the unescaped text, so an escape such as "\t" counts as one character and
            // draws no length warning.
            SettingsValidation.validateIsChar(name, theValue)
            theValue.charAt(0)
          } else {
            SettingsValidation.validateIsChar(name, str)
            str.charAt(0)
          }
        }
      case null =>
        if(!nullable){
          throw new InvalidOptionValueException(location, name, None)
        }else{
          0x0.toChar
        }
      case _ =>
        val strValue = v.toString
        //Only the first char is going to be used
        SettingsValidation.validateIsChar(name, strValue)
        strValue.charAt(0)
    }
  }
}

case class OptionalStringModuleOption(name: String,
                                      defaultValue: Option[String] = None,
                                      simpleDescription: String = "",
                                      override val possibleValues: Set[String] = Set.empty,
                                      required: Boolean = false,
                                      override val kind: Int = OptionKind.READER_WRITER,
                                      override val descriptionUrl: String = "") extends ModuleOption {

  override val dataType: StringType.type = StringType

  override def toSettingValue(v: Any, location: Location): Any = {
    v match {
      case strValue: CharSequence => {
        val str = strValue.toString
        // The literal text "null" means no value, so it yields None rather than Some("null").
        if (str == "null") {
          None
        } else {
          Some(str)
        }
      }
      // An Option is passed through as is, so Some("null") is not turned into None.
      case optionalValue: Option[_] => optionalValue
      case null => None
      case _ => Some(v.toString)
    }
  }
}

case class OptionalIntModuleOption(name: String,
                                   defaultValue: Option[Int] = None,
                                   simpleDescription: String = "",
                                   override val possibleValues: Set[Int] = Set.empty,
                                   required: Boolean = false,
                                   override val kind: Int = OptionKind.READER_WRITER,
                                   override val descriptionUrl: String = "",
                                   minValue: Option[Int] = None,
                                   maxValue: Option[Int] = None) extends ModuleOption {

  override val dataType: Type = NumberType

  override def toSettingValue(v: Any, location: Location): Any = {
    def toInt(value: Any): Int = {
      value match {
        case y: Int => y
        case num: Number => num.toInt
        // Any other value is parsed from its text, so non-numeric text makes toInt throw
        // NumberFormatException.
        case _ => value.toString.toInt
      }
    }

    val intValue: Option[Int] = v match {
      case optionalValue: Option[_] => {
        if (optionalValue.isDefined) {
          Some(toInt(optionalValue.get))
        } else {
          None
        }
      }
      case null => None
      case _ => Some(toInt(v))
    }

    // Bounds are inclusive and checked only when a value is present; with min 1 and max 10, 0 and
    // 11 throw while 1 and 10 pass, and None always passes.
    if (minValue.isDefined && intValue.isDefined) {
      if (minValue.get > intValue.get) {
        throw new InvalidNumberRangeException(location, intValue.get, minValue, maxValue)
      }
    }

    if (maxValue.isDefined && intValue.isDefined) {
      if (maxValue.get < intValue.get) {
        throw new InvalidNumberRangeException(location, intValue.get, minValue, maxValue)
      }
    }

    // The result is an Option[Int], never a bare Int.
    intValue
  }
}

object SettingsValidation {

  def validateIsChar(name: String, theValue: String): Unit = {
    // This only logs a warning and never rejects the value; callers keep just the first character.
    if (theValue.length > 1) {
      DefaultLoggingService.logWarn(s"Option `$name=$theValue` expects a value of length `1` but got `$theValue`. Only the first character is going to be used and the rest is going to be ignored.")
    }
  }

}

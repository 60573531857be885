package org.mule.weave.v2.module.option

import org.mule.weave.v2.core.exception.InvalidOptionException
import org.mule.weave.v2.core.exception.InvalidOptionValueException
import org.mule.weave.v2.parser.location.Location

import scala.collection.mutable

/**
 * The option values of one reader or writer, checked against the options its definition holds.
 */
trait Settings {

  private val values = mutable.Map[String, Any]()

  def definition: SettingsDefinition

  /**
   * Sets an option. An unknown name raises InvalidOptionException listing the known ones; the value
   * goes through the option's conversion, and a result outside its possible values raises
   * InvalidOptionValueException listing them.
   */
  def set(location: Location, name: String, value: Any): Unit = {
    val option = definition.getOption(name) match {
      case Some(o) => o
      case None => throw new InvalidOptionException(location, name, Some(definition.optionNames()))
    }
    val settingValue = option.toSettingValue(value, location)
    // Optional options hold their value in an Option, the possible values the bare value.
    val plainValue = settingValue match {
      case Some(v) => v
      case v => v
    }
    if (option.possibleValues.nonEmpty && plainValue != None && !option.possibleValues.exists(_ == plainValue)) {
      throw new InvalidOptionValueException(location, name, Some(option.possibleValues.map(_.toString).toSeq))
    }
    values.put(name, settingValue)
  }

  /**
   * The value set for the option, else its default.
   */
  def get(name: String): Any = {
    values.getOrElse(name, definition.getOption(name).map(_.defaultValue).orNull)
  }
}

/**
 * The settings of a reader or writer with no options: every option set is unknown.
 */
object EmptySettings extends Settings {
  override val definition: SettingsDefinition = SettingsDefinition(Map())
}

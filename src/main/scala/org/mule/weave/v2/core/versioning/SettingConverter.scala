package org.mule.weave.v2.core.versioning

import org.mule.weave.v2.model.service.RuntimeSettings

/**
  * Reads a typed value for a setting name out of the runtime settings.
  *
  * @tparam T the type of the value
  */
trait SettingConverter[T] {

  /**
   * None when the settings hold no value for the name.
   */
  def read(name: String, settings: RuntimeSettings): Option[T]
}

/**
  * The converters live here so they are found implicitly without an import.
  */
object SettingConverter {

  implicit val booleanConverter: SettingConverter[Boolean] = (name: String, settings: RuntimeSettings) => settings.booleanProp(name)

  implicit val intConverter: SettingConverter[Int] = (name: String, settings: RuntimeSettings) => settings.intProp(name)

  implicit val integerConverter: SettingConverter[Integer] = (name: String, settings: RuntimeSettings) => settings.intProp(name).map(Int.box)

  implicit val longConverter: SettingConverter[Long] = (name: String, settings: RuntimeSettings) => settings.longProp(name)

  implicit val stringConverter: SettingConverter[String] = (name: String, settings: RuntimeSettings) => settings.stringProp(name)
}

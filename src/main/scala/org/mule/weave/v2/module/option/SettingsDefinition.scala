/*
 * Wraps a map from option name to ModuleOption so callers can check, look up and list options by
 * name.
 */
package org.mule.weave.v2.module.option

case class SettingsDefinition(definition: Map[String, ModuleOption]) {

  def containsOption(name: String): Boolean = {
    definition.contains(name)
  }

  def getOption(name: String): Option[ModuleOption] = {
    definition.get(name)
  }

  /**
   * The order follows the map's key iteration, which is not necessarily the order the options were
   * defined in.
   */
  def optionNames(): Seq[String] = definition.keys.toSeq
}

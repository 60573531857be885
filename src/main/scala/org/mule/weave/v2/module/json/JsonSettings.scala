/*
 * Holds the option maps of the JSON reader and writer, together with the settings classes that
 * check values against them. The reader map is empty, so every option set on the reader is
 * rejected as unknown. The writer's single `encoding` option chooses the output charset.
 */
package org.mule.weave.v2.module.json

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import org.mule.weave.v2.module.option.ModuleOption
import org.mule.weave.v2.module.option.OptionKind
import org.mule.weave.v2.module.option.OptionalStringModuleOption
import org.mule.weave.v2.module.option.Settings
import org.mule.weave.v2.module.option.SettingsDefinition

/**
 * The JSON reader has no options.
 */
class JsonReaderSettings extends Settings {
  override val definition: SettingsDefinition = SettingsDefinition(JsonReaderSettings.options)
}

object JsonReaderSettings {
  val options: Map[String, ModuleOption] = Map()
}

/**
 * The options of the JSON writer.
 */
class JsonWriterSettings extends Settings {

  override val definition: SettingsDefinition = SettingsDefinition(JsonWriterSettings.options)

  /**
   * The charset the writer writes in: the `encoding` option, else UTF-8.
   */
  def charset: Charset = {
    get(JsonWriterSettings.ENCODING) match {
      // A charset name that is unknown or unsupported fails here, inside Charset.forName, rather
      // than when the option is set. Any value not matching Some of a String falls back to UTF-8.
      case Some(encoding: String) => Charset.forName(encoding)
      case _ => StandardCharsets.UTF_8
    }
  }
}

object JsonWriterSettings {

  val ENCODING = "encoding"

  val options: Map[String, ModuleOption] = Map(
    ENCODING -> OptionalStringModuleOption(ENCODING, simpleDescription = "The encoding the output is written in; UTF-8 when not set.", kind = OptionKind.WRITER))
}

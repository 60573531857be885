package org.mule.weave.v2.model.service

import java.util.Properties

/**
  * Runtime settings read from a Properties object. Values are read with getProperty, so the defaults
  * of the Properties object are seen too.
  *
  * @param props  the properties
  * @param parent the section these settings are scoped to
  */
class PropertiesSettings(props: Properties, override val parent: Option[String] = None) extends BaseFlatRuntimeSettings {

  override def settings(name: String): PropertiesSettings = new PropertiesSettings(props, Some(fullPropName(name)))

  override def propValue(name: String): Option[String] = Option(props.getProperty(fullPropName(name)))
}

object PropertiesSettings {
  def apply(props: Properties): PropertiesSettings = new PropertiesSettings(props)
}

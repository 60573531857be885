package org.mule.weave.v2.model.service

/**
  * Runtime settings read from the JVM system properties at each lookup.
  *
  * @param parent the section these settings are scoped to
  */
class SystemPropertiesSettings(override val parent: Option[String] = None) extends BaseFlatRuntimeSettings {

  override def settings(name: String): SystemPropertiesSettings = new SystemPropertiesSettings(Some(fullPropName(name)))

  override def propValue(name: String): Option[String] = Option(System.getProperty(fullPropName(name)))
}

/*
 * Gathers the runtime options that steer Java interop: the Java stack trace depth and
 * compatibility flags governing reflective property access and how returned types are output. Each
 * option is declared once as a setting object bound to runtimeSettings. The flags also receive the
 * language level and notification services. Resolved values are exposed through lazy fields, while
 * settings() hands out the underlying definitions.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.util.JVMUtil
import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.{CompatibilityFlag, JvmAwareCompatibilityFlag, Setting, SystemSetting}
import org.mule.weave.v2.utils.DataWeaveVersion

class JavaSettings(override val runtimeSettings: RuntimeSettings, languageLevelService: LanguageLevelService, notificationService: NotificationService) extends DWSettings {

  /**
   * Integer system setting named "stacktrace", falling back to 6 when runtime settings do not
   * override it.
   */
  private val _stackTraceSize: SystemSetting[Int] = new SystemSetting(6,
    "stacktrace",
    "Specifies the depth of the Java stack trace.",
    runtimeSettings = runtimeSettings)
  /**
   * Given the Java 17 marker along with the language level service. Its description ties the
   * default to both the running JDK and the language version rather than to runtime settings
   * alone.
   */
  private val _disableSetAccessible: CompatibilityFlag = new JvmAwareCompatibilityFlag(JVMUtil.JavaVersion.JAVA_17,
    true,
    false,
    "disable_set_accessible",
    """When set to `true`, the JavaModuleLoader doesn’t change the accessible flag for fields or methods used via reflection. The default value evaluates the current JDK version used and the language level. The value is `true` when the used JDK is 17 or later and the language version is 2.6 or later.""",
    sinceVersion = DataWeaveVersion("2.5"),
    untilVersion = DataWeaveVersion("2.10"),
    enabledVersion = DataWeaveVersion("2.6"),
    runtimeSettings = runtimeSettings,
    languageLevelService = languageLevelService,
    notificationService = notificationService)

  /**
   * Unlike the two JvmAwareCompatibilityFlag entries, this flag is given no Java version, so
   * nothing passed to it refers to the JDK.
   */
  private val _honourBeanDefinitionAccessor: CompatibilityFlag = new CompatibilityFlag(true,
    false,
    "honour_bean_definition_accessor",
    """When set to `true` the JavaModuleLoader honour the bean definition by using the setter/getter methods to access properties via reflection at object value selectors.If it is set to `false`, the JavaModuleLoader uses the setter/getter methods to access properties if exists or it uses the field accessor as default. """,
    jiraTicket = None,
    sinceVersion = DataWeaveVersion("2.8"),
    untilVersion = DataWeaveVersion("2.16"),
    enabledVersion = DataWeaveVersion("2.9"),
    runtimeSettings = runtimeSettings,
    languageLevelService = languageLevelService,
    notificationService = notificationService)

  /**
   * Uses the same Java 17 marker as disable_set_accessible but a later enabled version, 2.10
   * against 2.6, so the two flags are configured to switch on at different language levels.
   */
  private val _enabledClassDefinitionLookup: CompatibilityFlag = new JvmAwareCompatibilityFlag(JVMUtil.JavaVersion.JAVA_17,
    true,
    false,
    "enabled_class_definition_lookup",
    """
                     |"When set to `true` the JavaModuleLoader honour the public interface definition of the given bean instance to access properties via reflection.
                     |The default value evaluates the current JDK version used and the language level. The value is `true` when the used JDK is 17+ and the language version is bigger than 2.10.
                     |If it is set to `false`, the JavaModuleLoader uses the specific bean's class definition to access properties via reflection which could ends on accessibility issues.
                     |""".stripMargin,
    jiraTicket = None,
    sinceVersion = DataWeaveVersion("2.5"),
    untilVersion = DataWeaveVersion("2.12"),
    enabledVersion = DataWeaveVersion("2.10"),
    runtimeSettings = runtimeSettings,
    languageLevelService = languageLevelService,
    notificationService = notificationService)

  /**
   * Named arguments here list notificationService before languageLevelService. Scala binds them by
   * name, so the order does not change which service goes where.
   */
  private val _outputTypesAsString: CompatibilityFlag = new CompatibilityFlag(true,
    false,
    "output_types_as_string",
    "When set to `true` dw scripts with java output mimetype that return a type will return the string representation of the type. If set to false it will return a Java class constructed from the corresponding DW type class",
    jiraTicket = Some("W-18942349"),
    sinceVersion = DataWeaveVersion("2.0"),
    untilVersion = DataWeaveVersion("2.20"),
    enabledVersion = DataWeaveVersion("2.0"),
    runtimeSettings = runtimeSettings,
    notificationService = notificationService,
    languageLevelService = languageLevelService)

  /**
   * Each lazy field calls get() only on first read and caches the result for the life of this
   * instance. Anything that would make a later get() return a different value is not reflected.
   */
  lazy val stackTrace: Int = _stackTraceSize.get()
  lazy val disableSetAccessible: Boolean = _disableSetAccessible.get()
  lazy val honourBeanDefinitionAccessor: Boolean = _honourBeanDefinitionAccessor.get()
  lazy val enabledClassDefinitionLookup: Boolean = _enabledClassDefinitionLookup.get()
  lazy val outputTypesAsString: Boolean = _outputTypesAsString.get()

  /**
   * Returns the setting definitions rather than resolved values, so iterating this sequence does
   * not force any of the lazy fields above.
   */
  override def settings(): Seq[Setting[_]] = {
    Seq(
      _stackTraceSize,
      _disableSetAccessible,
      _honourBeanDefinitionAccessor,
      _enabledClassDefinitionLookup,
      _outputTypesAsString
    )
  }
}

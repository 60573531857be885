/*
 * Checks the simple settings service. Values are read from system properties or from a Properties
 * object and grouped into sections such as execution, memory, logging and working directory. Each
 * compatibility flag takes its default from the language level unless a property sets it. The
 * service helper wires in a language level and a notification service that appends messages to
 * notified, and the flag test reads that list to see which overrides are reported.
 */
package org.mule.weave.v2.model.service

import java.util.Properties

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.core.exception.WeaveIllegalArgumentException
import org.mule.weave.v2.core.util.JVMUtil
import org.mule.weave.v2.parser.location.UnknownLocation
import org.mule.weave.v2.utils.DataWeaveVersion

import scala.collection.mutable.ListBuffer

class SettingsTest {

  /**
   * Filled only by the notification service built in the service helper. JUnit Jupiter makes a new
   * test instance per method by default, so each test starts with an empty list.
   */
  private val notified = ListBuffer[String]()

  private def service(level: String, props: (String, String)*): SimpleSettingsService = {
    val properties = new Properties()
    props.foreach(p => properties.setProperty(p._1, p._2))
    SimpleSettingsService(PropertiesSettings(properties), WeaveLanguageLevelService(DataWeaveVersion(level)), new NotificationService {
      override def notify(msg: String): Unit = notified += msg
    })
  }

  /**
   * Prefixes the given name with the runtime property prefix and evaluates that flag at the given
   * language level.
   */
  private def flag(level: String, name: String, props: (String, String)*): Boolean =
    service(level, props: _*).evaluateCompatibilityFlag("com.garletia.dw." + name, UnknownLocation)

  @Test def systemPropertiesChangeSettings(): Unit = {
    val names = Seq("com.garletia.dw.scheduler.size", "com.garletia.dw.cache.service.name")
    // Saves the previous values of both system properties so that finally can restore or clear
    // each one.
    val before = names.map(n => Option(System.getProperty(n)))
    // Read before the change, so the last assertion can show that the setting follows the property
    // again after it is restored.
    val cache = RuntimeConfigProperties.CACHING_IMPLEMENTATION_SETTING.get()
    System.setProperty(names(0), "7")
    System.setProperty(names(1), "services-cache")
    try {
      assertEquals(7, SimpleSettingsService(new SystemPropertiesSettings()).scheduler().poolSize)
      // The cache setting reflects the system property as it is when get is called, not as it was
      // when first read.
      assertEquals("services-cache", RuntimeConfigProperties.CACHING_IMPLEMENTATION_SETTING.get())
    } finally names.zip(before).foreach {
      case (n, Some(v)) => System.setProperty(n, v)
      case (n, None) => System.clearProperty(n)
    }
    assertEquals(cache, RuntimeConfigProperties.CACHING_IMPLEMENTATION_SETTING.get())
  }

  @Test def propertiesChangeSettingsGroups(): Unit = {
    val s = service("2.11", "com.garletia.dw.stacksize" -> "64", "com.garletia.dw.workingdirectory.delete_sync" -> "true",
      "com.garletia.dw.max_memory_allocation" -> "1024", "com.garletia.dw.messageLogging.debounceDuration" -> "5")
    assertEquals(64, s.execution().stackSize)
    assertTrue(s.workingDirectory().deleteSyncMode)
    assertEquals(1024, s.memory().maxMemoryAllocation)
    assertEquals(5L, s.logging().debounceDuration)
  }

  @Test def compatibilityFlagsFollowLanguageLevelAndSetting(): Unit = {
    // Each default switches at a language level: stripTrailingZeroes is on from 2.5 and
    // stableOrderBy from 2.10, while retaining CSV string values holds only up to 2.9.
    assertFalse(flag("2.4", "stripTrailingZeroes"))
    assertTrue(flag("2.5", "stripTrailingZeroes"))
    assertFalse(flag("2.9", "stableOrderBy"))
    assertTrue(flag("2.10", "stableOrderBy"))
    assertTrue(flag("2.9", "csv_reader.indexed.retainStringValueInMemory"))
    assertFalse(flag("2.10", "csv_reader.indexed.retainStringValueInMemory"))
    assertFalse(flag("2.5", "java.disable_set_accessible"))
    // At 2.6 the set_accessible flag is on only when the JVM major version is at least 17.
    assertEquals(JVMUtil.currentMajorVersion >= 17, flag("2.6", "java.disable_set_accessible"))
    assertFalse(service("2.6").execution().strictToBigInt)
    assertTrue(service("2.7").execution().strictToBigInt)
    assertTrue(notified.isEmpty)
    // Overrides at 2.5 and 2.4 send no notification, and "TRUE" is accepted in upper case. The
    // override at 2.11 sends exactly one notification.
    assertFalse(flag("2.5", "stripTrailingZeroes", "com.garletia.dw.stripTrailingZeroes" -> "false"))
    assertTrue(notified.isEmpty)
    assertTrue(flag("2.4", "stripTrailingZeroes", "com.garletia.dw.stripTrailingZeroes" -> "TRUE"))
    assertFalse(flag("2.11", "stripTrailingZeroes", "com.garletia.dw.stripTrailingZeroes" -> "false"))
    assertEquals(1, notified.size)
    // An unknown flag name raises an illegal argument error.
    assertThrows(classOf[WeaveIllegalArgumentException], () => flag("2.11", "noSuchFlag"))
    // A flag under a different prefix is evaluated by its full name; at 2.5 it is on, and the
    // matching functions setting is off at 2.4.
    assertTrue(service("2.5").evaluateCompatibilityFlag("mule.dw.functions.hide_based_on_language_level", UnknownLocation))
    assertFalse(service("2.4").functions().filterSince)
  }

  @Test def textThatIsNoBooleanIsAnError(): Unit = {
    // Boolean settings accept only boolean text, so "yes" and "1" both fail. A stack size that is
    // not a number fails to parse.
    assertThrows(classOf[IllegalArgumentException], () => service("2.11", "com.garletia.dw.dump_files" -> "yes").dumper().enabled)
    assertThrows(classOf[IllegalArgumentException], () => flag("2.11", "stableOrderBy", "com.garletia.dw.stableOrderBy" -> "1"))
    assertThrows(classOf[NumberFormatException], () => service("2.11", "com.garletia.dw.stacksize" -> "big").execution().stackSize)
  }
}

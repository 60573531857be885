package org.mule.weave.v2.core

import org.mule.weave.v2.core.versioning.SystemSetting
import org.mule.weave.v2.model.service.SystemPropertiesSettings
import org.mule.weave.v2.parser.module.MimeType

/**
 * Runtime configuration settings.
 */
object RuntimeConfigProperties {
  /**
   * Every setting below is built with this instance while the object initialises, in declaration
   * order, so it must stay declared first or they would receive null.
   */
  private val runtimeSettings = new SystemPropertiesSettings()

  /**
   * Default of 80 characters; longer string values in error messages are cut to this length.
   */
  val MAX_STRING_VALUE_MESSAGE_LENGTH_SETTING = new SystemSetting[Integer](
    80,
    "com.garletia.dw.error_value_length",
    "Sets the maximum length of exception messages to display to the user. The message is truncated to the maximum length. " +
      "This setting is useful for avoiding long exception messages.", runtimeSettings = runtimeSettings)
  /**
   * The max number of characters to show for a string value on error messages
   */
  lazy val MAX_STRING_VALUE_MESSAGE_LENGTH = MAX_STRING_VALUE_MESSAGE_LENGTH_SETTING.get

  /**
   * Default is 1536 * 1024 = 1,572,864 bytes, that is 1.5 MiB per slot.
   */
  val MAX_MEMORY_ALLOCATION_SETTING = new SystemSetting[Integer](
    1536 * 1024,
    "com.garletia.dw.max_memory_allocation",
    "Sets the size (in bytes) of each slot in the off-heap memory pool. " +
      "DataWeave stores payloads that exceed this size in temporary files " +
      "`dw-buffer-input-${count}.tmp` and `dw-buffer-output-${count}.tmp`.", internal = true, runtimeSettings = runtimeSettings)

  /**
   * The max size of the buffers to be used.
   */
  lazy val MAX_MEMORY_ALLOCATION = MAX_MEMORY_ALLOCATION_SETTING.get

  /**
   * This value represents the Buffer size in number of characters for a reader of an input text. This is the base for multiple
   * elements in different packages
   */
  val CHAR_BUFFER_SIZE_SETTING = new SystemSetting[Int](
    4 * 1024, // this value has usually be multiplied by 2
    "com.garletia.dw.charbuffersize",
    "The size (in bytes) of the buffer used by the writer.", runtimeSettings = runtimeSettings)

  /**
   * This value represents the Buffer size in number of characters for a reader of an input text. This is the base for multiple
   * elements in different packages
   */
  lazy val CHAR_BUFFER_SIZE: Integer = CHAR_BUFFER_SIZE_SETTING.get

  /**
   * The initial size of the in-memory buffers used to retain processed inputs and outputs.
   */
  val INITIAL_BUFFER_SIZE_SETTING = new SystemSetting[Integer](
    CHAR_BUFFER_SIZE * 2,
    "com.garletia.dw.buffersize",
    "Sets the size (in bytes) of in-memory input and output buffers that DataWeave uses to retain processed inputs and outputs.\n" +
      "See xref:dataweave-memory-management.adoc[DataWeave Memory Management].", internal = true, runtimeSettings = runtimeSettings)

  /**
   * The initial size of the in-memory buffers used to retain processed inputs and outputs.
   */
  lazy val INITIAL_BUFFER_SIZE = INITIAL_BUFFER_SIZE_SETTING.get

  /**
   * Off by default, so exceptions carry no stack trace unless this is turned on.
   */
  val FILL_STACKTRACE_SETTING = new SystemSetting[Boolean](
    false,
    "com.garletia.dw.fill_stacktrace",
    "Internal usage: Add stack traces to exception", internal = true, runtimeSettings = runtimeSettings)

  /**
   * Read once on first access and cached; a later change to the system property is not seen. The
   * same holds for each lazy value here.
   */
  lazy val FILL_STACKTRACE = FILL_STACKTRACE_SETTING.get

  /**
   * Setting to determine the size of the cache used on the bean cache.
   */
  val JAVA_BEAN_CACHE_SIZE_SETTING = new SystemSetting[Long](
    1000,
    "com.garletia.dw.bean.cache.size",
    "",
    internal = true, runtimeSettings = runtimeSettings)
  /**
   * Setting to determine the size of the cache used on the bean cache.
   */
  lazy val JAVA_BEAN_CACHE_SIZE: java.lang.Long = JAVA_BEAN_CACHE_SIZE_SETTING.get

  /**
   * Setting to determine the size of the cache used to Map Java to DW types.
   */
  val MAX_JAVA_MAPPER_CACHE_SIZE_SETTING = new SystemSetting[Long](
    1000,
    "com.garletia.dw.java.mapper.cache.size",
    "",
    internal = true, runtimeSettings = runtimeSettings)

  /**
   * Setting to determine the size of the cache used to Map Java to DW types.
   */
  lazy val MAX_JAVA_MAPPER_CACHE_SIZE: java.lang.Long = MAX_JAVA_MAPPER_CACHE_SIZE_SETTING.get

  /**
   * Setting use to track where a Stream was closed
   */
  val TRACK_CURSOR_CLOSE_DW_SETTING = new SystemSetting[Boolean](
    false,
    "com.garletia.dw.track.cursor.close",
    "When set to `true`, tracks the stack trace from which the {CursorProvider#close()} method is called. " +
      "Use this property for troubleshooting, for example, if {CursorProvider#openCursor()} is called on a cursor that is already closed.", runtimeSettings = runtimeSettings)
  /**
   * Setting use to track where a Stream was closed
   */
  val TRACK_CURSOR_CLOSE_MULE_SETTING = new SystemSetting[Boolean](
    false,
    "mule.track.cursorProvider.close",
    "When set to `true`, tracks the stack trace from which the {CursorProvider#close()} method is called. " +
      "Use this property for troubleshooting, for example, if {CursorProvider#openCursor()} is called on a cursor that is already closed.", internal = true, runtimeSettings = runtimeSettings)

  /**
   * Setting use to track where a Stream was closed
   */
  lazy val TRACK_CURSOR_CLOSE = TRACK_CURSOR_CLOSE_DW_SETTING.get || TRACK_CURSOR_CLOSE_MULE_SETTING.get

  /**
   * Setting use indicate which cache would be used
   */
  val CACHING_IMPLEMENTATION_SETTING = new SystemSetting[String](
    "",
    "com.garletia.dw.cache.service.name",
    "The name of the cache implementation to be used", internal = true, runtimeSettings = runtimeSettings)

  /**
   * Setting use indicate which cache would be used
   */
  lazy val CACHE_SERVICE_NAME = CACHING_IMPLEMENTATION_SETTING.get

  /**
   * Setting used to disable the automatic load of module defined as DataWeave file
   */
  val DISABLE_JAVA_MODULE_LOADER_SETTING = new SystemSetting[Boolean](
    false,
    "com.garletia.dw.disable.java_module_loader",
    "",
    internal = true, runtimeSettings = runtimeSettings)

  /**
   * Setting used to disable the automatic load of module defined as DataWeave file
   */
  lazy val DISABLE_JAVA_MODULE_LOADER = DISABLE_JAVA_MODULE_LOADER_SETTING.get

  /**
   * Defaults to false, so unless enabled both internal and external DTD subsets are skipped.
   */
  val SUPPORT_DTD_DEFAULT_VALUE_SETTING = new SystemSetting[Boolean](
    false,
    "com.garletia.dw.xml.supportDTD",
    "Controls whether DTD handling is enabled or disabled. When this property is set to `false`, " +
      "DataWeave skips processing of both internal and external subsets.", runtimeSettings = runtimeSettings)

  /**
   * Cached like the other lazy values, so the DTD choice is fixed after first read.
   */
  lazy val SUPPORT_DTD_DEFAULT_VALUE = SUPPORT_DTD_DEFAULT_VALUE_SETTING.get

  /**
   * Setting that defined the default Multipart content type that should be used in case a multipart does not specifies a
   * multipart for the Part.
   */
  val DEFAULT_MULTIPART_CONTENT_TYPE_SETTING = new SystemSetting[String](
    "application/octet-stream",
    "com.garletia.dw.multipart.defaultContentType",
    "Sets the default Content-Type to use on parts of the `multipart/*` format " +
      "when a `Content-Type` is not specified. See also, the multipart reader property " +
      "xref:dataweave-formats-multipart.adoc#properties[defaultContentType]. " +
      "_Introduced in DataWeave 2.3 (2.3.0-20210720) for the August 2021 release of Mule 4.3.0-20210719._", runtimeSettings = runtimeSettings)

  /**
   * Lazy, so a malformed content type is only reported on first access, not when the object is
   * initialised.
   */
  lazy val DEFAULT_MULTIPART_CONTENT_TYPE = {
    // Default is "application/octet-stream", used for parts that give no Content-Type.
    val prop = DEFAULT_MULTIPART_CONTENT_TYPE_SETTING.get
    try {
      MimeType.fromSimpleString(prop)
    } catch {
      // Any failure from parsing is reported as an IllegalArgumentException carrying the
      // configured text, so the message shows what was set.
      case _: Throwable =>
        throw new IllegalArgumentException(s"Expected MimeType, found: $prop")
    }
  }

  /**
   * How many checks pass before one reaches the CPU limit service; it must not be 0.
   */
  val CPU_LIMIT_CHECK_FREQUENCY_SETTING = new SystemSetting[Integer](
    1000,
    "com.garletia.dw.cpulimit.check_frequency",
    "Sets how many steps of a long operation run between two checks of the CPU time limit.", internal = true, runtimeSettings = runtimeSettings)

  lazy val CPU_LIMIT_CHECK_FREQUENCY: Integer = CPU_LIMIT_CHECK_FREQUENCY_SETTING.get

  /**
   * Existential bound lets one Seq hold settings of String, Long, Boolean, Int and Integer values.
   */
  lazy val runtimeConfigProperties: Seq[SystemSetting[_ >: String with Long with Boolean with Int with Integer]] = Seq(
    MAX_STRING_VALUE_MESSAGE_LENGTH_SETTING,
    MAX_MEMORY_ALLOCATION_SETTING,
    CHAR_BUFFER_SIZE_SETTING,
    INITIAL_BUFFER_SIZE_SETTING,
    FILL_STACKTRACE_SETTING,
    JAVA_BEAN_CACHE_SIZE_SETTING,
    MAX_JAVA_MAPPER_CACHE_SIZE_SETTING,
    TRACK_CURSOR_CLOSE_DW_SETTING,
    TRACK_CURSOR_CLOSE_MULE_SETTING,
    DISABLE_JAVA_MODULE_LOADER_SETTING,
    SUPPORT_DTD_DEFAULT_VALUE_SETTING,
    DEFAULT_MULTIPART_CONTENT_TYPE_SETTING
  )

}

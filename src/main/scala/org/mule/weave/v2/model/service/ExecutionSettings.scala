/*
 * Builds the runtime settings that tune DataWeave execution: a stack size limit, a group of
 * compatibility flags and a few versioned behaviours. Each entry is a private Setting object
 * created when the class is constructed. Each receives the shared runtime settings, and the flags
 * also receive the language level and notification services passed to the constructor. Each entry
 * is read through a public lazy val, so its value is resolved on first access and then fixed for
 * the life of this instance. The settings method lists the Setting objects so callers can
 * enumerate them, and only entries placed in that list are exposed that way.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.versioning.CompatibilityFlag
import org.mule.weave.v2.core.versioning.Setting
import org.mule.weave.v2.core.versioning.SettingConverter._
import org.mule.weave.v2.core.versioning.SystemSetting
import org.mule.weave.v2.core.versioning.VersionedBehavior
import org.mule.weave.v2.utils.DataWeaveVersion

/**
  * Defines all the DW settings
  */
class ExecutionSettings(override val runtimeSettings: RuntimeSettings,
                        languageLevelService: LanguageLevelService,
                        notificationService: NotificationService) extends DWSettings {

  /**
   * The first argument, 256, is the default value, and the description also calls 256 the maximum,
   * so changing one without the other leaves them inconsistent.
   */
  private val _stackSize = new SystemSetting(256, "stacksize", "Sets the maximum size of the stack. " +
    "When a function recurses too deeply, DataWeave throws an error, such as Stack Overflow. " +
    "The maximum size limit is 256.", runtimeSettings = runtimeSettings)

  /**
   * Read once on first access; later reads of this field return the cached value even if the
   * underlying setting changes.
   */
  lazy val stackSize: Int = _stackSize.get

  /**
   * The three DataWeaveVersion arguments are passed positionally, so their order must match the
   * CompatibilityFlag constructor. No work item is attached here (None).
   */
  private val _dateMinusCompatibility = new CompatibilityFlag(globalDefault = false,
    defaultValue = false,
    "date_minus_back_compatibility", "Restores the xref:dataweave-cookbook-add-and-subtract-time.adoc[Add and Subtract Time] behaviors that changed in 2.3.0 when this property is set to `true`.\n" +
      "\n" +
      s"For example, consider the following DataWeave script:\n" +
      "[source,dataweave,linenums]\n" +
      "----\n" +
      "%dw 2.0\n" +
      "output application/dw\n" +
      s"---\n" +
      s"\\|2019-10-01\\| - \\|2018-09-23\\|\n" +
      s"----\n" +
      s"* In DataWeave 2.3.0, the expression returns `PT8952H`.\n" +
      s"* In DataWeave 2.2.0, the expression returns `P1Y8D`.".stripMargin,
    runtimeSettings,
    None,
    DataWeaveVersion("2.3"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.5"),
    languageLevelService,
    notificationService)
  /**
   * When true, the older subtraction result applies: the sample dates give P1Y8D instead of
   * PT8952H.
   */
  lazy val dateMinusCompatibility: Boolean = _dateMinusCompatibility.get()

  /**
   * The first positional false fills the slot that the other flags pass as the named
   * globalDefault. The description refers to the property as
   * com.garletia.dw.valueSelector.selectsAlwaysFirst, while the key given here omits that prefix.
   */
  private val _selectAlwaysFirst = new CompatibilityFlag(false,
    defaultValue = false,
    "valueSelector.selectsAlwaysFirst",
    "When set to set to `true`, returns the first occurrence of an element (even if the element appears more than once). " +
      "Enabling this behavior degrades performance.\n" +
      "\n" +
      "The following example illustrates the behavior that is controlled by this property. (Assume that the DataWeave script acts on the XML input.)\n" +
      "\n" +
      ".XML input:\n" +
      "[source,xml,linenums]\n" +
      "----\n" +
      "<root>\n" +
      "  <users>\n" +
      "     <user>\n " +
      "      <lname>doe</lname>\n" +
      "       <name>Alex</name>\n" +
      "     </user>\n" +
      "     <user>\n" +
      "       <name>Alex</name>\n" +
      "       <name>Sam</name>\n" +
      "     </user>\n" +
      "  </users>\n" +
      "</root>\n" +
      "----\n" +
      "\n" +
      ".DataWeave script:\n" +
      "[source,xml,linenums]\n" +
      "----\n" +
      "%dw 2.0\n" +
      "output application/json\n" +
      "---\n" +
      "{\n" +
      "    alexes: payload.root.users.*user map $.name\n" +
      "}\n" +
      "----\n" +
      "\n" +
      "* If `com.garletia.dw.valueSelector.selectsAlwaysFirst` is set to `true`, the script returns the following output:\n" +
      "+\n" +
      "[source,json,linenums]\n" +
      "----\n" +
      "{\n" +
      "  \"alexes\": [\n" +
      "    \"Alex\",\n" +
      "    \"Alex\"\n" +
      "  ]\n" +
      "}\n" +
      "----\n" +
      "\n" +
      "* If `com.garletia.dw.valueSelector.selectsAlwaysFirst` is set to `false`, the script returns the following output:\n" +
      "+\n" +
      "[source,json,linenums]\n" +
      "----\n" +
      "{\n" +
      "  \"alexes\": [\n" +
      "    \"Alex\",\n" +
      "    \"Sam\"\n" +
      "  ]\n" +
      "}\n" +
      "----\n" +
      "".stripMargin,
    runtimeSettings,
    Some("SE-17773"),
    DataWeaveVersion("2.3"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.5"),
    languageLevelService, notificationService)
  /**
   * With the sample XML, true yields Alex twice because each user contributes only its first name
   * element, and false yields Alex and Sam.
   */
  lazy val selectAlwaysFirst: Boolean = _selectAlwaysFirst.get()

  /**
   * Unlike the compatibility flags, this receives only a default, the language level service, a
   * version and a description, with no property key or runtime settings.
   */
  private val _objectIntersectionAppends = new VersionedBehavior(true,
    languageLevelService,
    DataWeaveVersion("2.5"),
    Some("W-11611304"),
    "Since 2.5 intersection of objects at runtime is consistent with the typechecking phase, before it didn't append the objects' values.")
  /**
   * Not listed in settings(), so this field is the only place the value is exposed.
   */
  lazy val objectIntersectionAppends: Boolean = _objectIntersectionAppends.get()

  /**
   * Here globalDefault is true while defaultValue is false, and CompatibilityFlag decides which
   * one applies. For example, JSON output of 1.00 becomes 1 when true and stays 1.00 when false.
   */
  private val _stripTrailingZeroes = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "stripTrailingZeroes",
    "When set to `false`, DataWeave restores the behavior of preserving trailing zeroes for some formats (such as DataWeave, JSON, and YAML) present in 2.4.0.\n" +
      "Starting with 2.5.0, trailing zeroes are removed by default.\n" +
      ".DataWeave script:\n" +
      "[source,xml,linenums]\n" +
      "----\n" +
      "%dw 2.4\n" +
      "output application/json\n" +
      "---\n" +
      "1.00\n" +
      s"----\n" +
      s"* If `com.garletia.dw.stripTrailingZeroes` is set to `false`, the script returns the following output:\n" +
      s"`1.00`\n" +
      s"* If `com.garletia.dw.stripTrailingZeroes` is set to `true`, the script returns the following output:\n" +
      s"`1`\n".stripMargin,
    runtimeSettings,
    Some("W-11750379"),
    DataWeaveVersion("2.5"),
    DataWeaveVersion("2.10"),
    DataWeaveVersion("2.5"),
    languageLevelService,
    notificationService)
  lazy val stripTrailingZeroes: Boolean = _stripTrailingZeroes.get()

  /**
   * Named arguments make the slots explicit. With the behaviour on, converting a number with
   * decimal digits, such as 1.5, to a big integer fails.
   */
  private val _strictToBigInt = new VersionedBehavior(
    default = true,
    languageLevelService,
    effectiveSinceVersion = DataWeaveVersion("2.7"),
    workItem = Some("W-15006840"),
    description = "When set to true trying to convert a number with decimal digits to a big integer fails."
  )
  /**
   * Like the other versioned behaviours, this is absent from settings() and reachable only through
   * this field.
   */
  lazy val strictToBigInt: Boolean = _strictToBigInt.get()

  /**
   * The backing field, the public field and the key use three different names
   * (_mapSqlDateToJavaDate, mapJavaSqlDateToDate, javaSqlDateToDate). When true, java.sql.Date
   * maps to Date, and when false it maps to DateTime.
   */
  private val _mapSqlDateToJavaDate = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "javaSqlDateToDate", "When set, `java.sql.Date` maps to the DataWeave `Date` type. If `false`, it maps to `DateTime`.",
    runtimeSettings,
    None,
    DataWeaveVersion("2.4"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.5"),
    languageLevelService,
    notificationService)
  lazy val mapJavaSqlDateToDate: Boolean = _mapSqlDateToJavaDate.get()

  /**
   * When true, the default operator no longer catches runtime exceptions, so an expression that
   * throws propagates the error instead of yielding the default value.
   */
  private val _disableExceptionHandlingOnDefaultOperator = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "defaultOperator.disableExceptionHandling",
    """When set to `true`, DataWeave disables the `default` operator that catches runtime exceptions.
      |Enabling the `default` operator doesn’t return the `default value` when a runtime exception occurs.
      |When set to `false`, the `default` operator catches the runtime exceptions and returns the `default value`.""".stripMargin,
    runtimeSettings,
    Some("W-12285019"),
    DataWeaveVersion("2.5"),
    DataWeaveVersion("2.10"),
    DataWeaveVersion("2.5"),
    languageLevelService,
    notificationService)
  lazy val disableExceptionHandlingOnDefaultOperator: Boolean = _disableExceptionHandlingOnDefaultOperator.get()

  /**
   * For example, [5, 1, "10"] orderBy $ gives [1, "10", 5] when false, because mixed types are
   * coerced for comparison. When true, the same script throws InvalidComparisonException.
   */
  private val _stableOrderBy = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "stableOrderBy",
    """When set to `true`, DataWeave throws an `InvalidComparisonException` if the orderBy function attempts to compare values of different types.
      |When set to `false`, coercions are used when comparing values of different types,
      |this may cause that the resulting order is not the expected one as shown in the example:
      |.DataWeave script:
      |[source,xml,linenums]
      |----
      |%dw 2.4
      |output application/json
      |---
      |[5, 1, "10"] orderBy $
      |----
      |* If `com.garletia.dw.stableOrderBy` is set to `false`, the script returns the following output:
      |`[1, "10", 5]`
      |* If `com.garletia.dw.stableOrderBy` is set to `true`, the script throws an `InvalidComparisonException`
      |""".stripMargin,
    runtimeSettings,
    Some("W-16509068"),
    DataWeaveVersion("2.9"),
    DataWeaveVersion("2.16"),
    DataWeaveVersion("2.10"),
    languageLevelService,
    notificationService)
  lazy val stableOrderBy: Boolean = _stableOrderBy.get()

  /**
   * Both defaults are false here, unlike most other flags. When true, sizeOf returns 1 for any
   * Number value.
   */
  private val _legacySizeOfNumber = new CompatibilityFlag(globalDefault = false,
    defaultValue = false,
    "legacySizeOfNumber",
    """
                    |When set to `true`, returns `1` when calling `sizeOf()` function for any `Number` value.
                    |""".stripMargin,
    runtimeSettings,
    Some("W-18020856"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.11"),
    DataWeaveVersion("2.10"),
    languageLevelService,
    notificationService)
  lazy val legacySizeOfNumber: Boolean = _legacySizeOfNumber.get()

  /**
   * When true, fromCharCode accepts surrogate characters and throws for code points that are not
   * valid Unicode characters.
   */
  private val _surrogateCharCodeSupport = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "surrogateCharCodeSupport",
    """
                    |When set to `true`, fromCharCode function supports surrogate characters and throws an exception if
                    |the code point is not a valid unicode character.
                    |""".stripMargin,
    runtimeSettings,
    Some("W-17204482"),
    DataWeaveVersion("2.6"),
    DataWeaveVersion("2.11"),
    DataWeaveVersion("2.10"),
    languageLevelService,
    notificationService)
  lazy val surrogateCharCodeSupport: Boolean = _surrogateCharCodeSupport.get()

  /**
   * Every argument is named and no work item is given. The description says the try function
   * eagerly materializes its returned value and that value's children from 2.11 on.
   */
  private val _eagerMaterializationSupport = new VersionedBehavior(default = true,
    languageLevelService = languageLevelService,
    effectiveSinceVersion = DataWeaveVersion("2.11"),
    workItem = None,
    description = """
                    |Since 2.11 the try function runs an eager materialization on the returned value.
                    |An eager materialization forces materialization at the returned values and its child values.
                    |""".stripMargin)
  lazy val eagerMaterializationSupport: Boolean = _eagerMaterializationSupport.get()

  /**
   * When true, fromBase64 and toBase64 read their String or Binary argument chunk by chunk instead
   * of loading it whole into memory.
   */
  private val _base64ChunksEnabled = new CompatibilityFlag(globalDefault = true,
    defaultValue = false,
    "base64ChunksEnabled",
    """
                    |When set to `true`, `dw::core::Binaries::fromBase64` and `dw::core::Binaries::toBase64` functions do not load the entire function argument (`String` or `Binary`) into memory.
                    |DataWeave loads the function argument (`String` or `Binary`) by chunk.
                    |This feature prevents an out-of-memory error.
                    |""".stripMargin,
    runtimeSettings,
    None,
    DataWeaveVersion("2.11"),
    DataWeaveVersion("2.13"),
    DataWeaveVersion("2.11"),
    languageLevelService,
    notificationService)
  lazy val base64ChunksEnabled: Boolean = _base64ChunksEnabled.get()

  /**
   * Builds a new Seq on every call, in an order that differs from declaration order. The three
   * VersionedBehavior instances are not included, so any new Setting must be added here to be
   * enumerated.
   */
  override def settings(): Seq[Setting[_]] = {
    Seq(
      _stackSize,
      _dateMinusCompatibility,
      _selectAlwaysFirst,
      _mapSqlDateToJavaDate,
      _disableExceptionHandlingOnDefaultOperator,
      _stripTrailingZeroes,
      _stableOrderBy,
      _legacySizeOfNumber,
      _surrogateCharCodeSupport,
      _base64ChunksEnabled
    )
  }

}

/*
 * Builds each group of DataWeave runtime settings from a named sub-section of the root settings
 * and exposes the groups through accessor methods and as one sequence. Implementers supply
 * rootSettings and the language level and notification services. Most groups read the base DW
 * section, but the parsing context and function groups read the base Mule DW section. The
 * compatibility flags declared by every group are gathered once into a map keyed by name, and
 * evaluateCompatibilityFlag looks a flag up there to return its current value.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.exception.WeaveIllegalArgumentException
import org.mule.weave.v2.core.versioning.CompatibilityFlag
import org.mule.weave.v2.parser.location.Location

trait SettingsService {

  /**
   * Every group is a lazy val, so its sub-section is looked up and its settings are built only
   * when an accessor or settings() first touches it. This also avoids reading the abstract
   * languageLevelService and notificationService vals before an implementing class has assigned
   * them.
   */
  lazy private val telemetrySettings: TelemetrySettings = new TelemetrySettings(weaveSettings.settings("telemetry"))
  lazy private val cpuLimitSettings: CpuLimitSettings = new CpuLimitSettings(weaveSettings.settings("cpulimit"))
  lazy private val coercionExceptionSettings: CoercionExceptionSettings = new CoercionExceptionSettings(weaveSettings.settings("coercionexception"))
  /**
   * JsonWriterSettings, and likewise DumperSettings, MemorySettings, ExecutionSettings and
   * LoggingSettings, receive the whole base section rather than a named sub-section.
   */
  lazy private val jsonWriterSettings: JsonWriterSettings = new JsonWriterSettings(weaveSettings)
  lazy private val workingDirectorySettings: WorkingDirectorySettings = new WorkingDirectorySettings(weaveSettings.settings("workingdirectory"))
  lazy private val dumperSettings: DumperSettings = new DumperSettings(weaveSettings)
  lazy private val memorySettings: MemorySettings = new MemorySettings(weaveSettings)
  lazy private val executionSettings: ExecutionSettings = new ExecutionSettings(weaveSettings, languageLevelService, notificationService)
  lazy private val bufferedCharSequenceSettings: BufferedCharSequenceSettings = new BufferedCharSequenceSettings(weaveSettings.settings("buffered_char_sequence"))
  lazy private val xmlReaderSettings: XmlReaderSettings = new XmlReaderSettings(weaveSettings.settings("xml_reader"), languageLevelService, notificationService)
  lazy private val xmlWriterSettings: XmlWriterSettings = new XmlWriterSettings(weaveSettings.settings("xml_writer"), languageLevelService, notificationService)
  lazy private val csvReaderSettings: CSVReaderSettings = new CSVReaderSettings(weaveSettings.settings("csv_reader"), languageLevelService, notificationService)
  lazy private val csvWriterSettings: CSVWriterSettings = new CSVWriterSettings(weaveSettings.settings("csv_writer"), languageLevelService, notificationService)
  lazy private val rangeSettings: RangeSettings = new RangeSettings(weaveSettings.settings("range"))
  lazy private val javaSettings: JavaSettings = new JavaSettings(weaveSettings.settings("java"), languageLevelService, notificationService)
  lazy private val schedulerSettings: SchedulerSettings = new SchedulerSettings(weaveSettings.settings("scheduler"))
  lazy private val parsingContextSettings: ParsingContextSettings = new ParsingContextSettings(muleWeaveSettings(), languageLevelService, notificationService)
  lazy private val functionSettings: FunctionSettings = new FunctionSettings(muleWeaveSettings().settings("functions"), languageLevelService, notificationService)
  lazy private val loggingSettings: LoggingSettings = new LoggingSettings(weaveSettings)

  val languageLevelService: LanguageLevelService
  val notificationService: NotificationService

  /**
   * Each call returns a new Seq, but it holds the same lazy instances. Calling it forces every
   * group to be initialized, which the compatibilityFlags map relies on.
   */
  def settings(): Seq[DWSettings] = Seq(telemetrySettings, cpuLimitSettings, coercionExceptionSettings, jsonWriterSettings, workingDirectorySettings, dumperSettings,
    memorySettings, executionSettings, bufferedCharSequenceSettings, xmlReaderSettings, xmlWriterSettings, csvReaderSettings, csvWriterSettings, rangeSettings, javaSettings,
    schedulerSettings, parsingContextSettings, functionSettings, loggingSettings)

  def rootSettings(): RuntimeSettings

  /**
   * This is a def, so each call asks rootSettings() again. A group keeps whatever section it
   * received when it was first built.
   */
  def weaveSettings() = rootSettings().settings(RuntimeSettings.BASE_DW_NAME)

  def muleWeaveSettings() = rootSettings().settings(RuntimeSettings.BASE_MULE_DW_NAME)


  def scheduler(): SchedulerSettings = schedulerSettings

  def functions(): FunctionSettings = functionSettings

  def coercionException(): CoercionExceptionSettings = coercionExceptionSettings

  def jsonWriter(): JsonWriterSettings = jsonWriterSettings

  def java(): JavaSettings = javaSettings

  def telemetry(): TelemetrySettings = telemetrySettings

  def execution(): ExecutionSettings = executionSettings

  def cpuLimit(): CpuLimitSettings = cpuLimitSettings

  def dumper(): DumperSettings = dumperSettings

  def workingDirectory(): WorkingDirectorySettings = workingDirectorySettings

  def memory(): MemorySettings = memorySettings

  def bufferedCharSequence(): BufferedCharSequenceSettings = bufferedCharSequenceSettings

  def xmlReader(): XmlReaderSettings = xmlReaderSettings

  def xmlWriter(): XmlWriterSettings = xmlWriterSettings

  def csvReader(): CSVReaderSettings = csvReaderSettings

  def csvWriter(): CSVWriterSettings = csvWriterSettings

  def range(): RangeSettings = rangeSettings

  def parsingContext(): ParsingContextSettings = parsingContextSettings

  def logging(): LoggingSettings = loggingSettings

  // All compatibility flags declared by the settings groups, keyed by their full name
  private lazy val compatibilityFlags: Map[String, CompatibilityFlag] = {
    settings().flatMap { settings =>
      settings.settings()
    }.filter {
      _.isInstanceOf[CompatibilityFlag]
    }.map { setting =>
      // If two groups declare flags with the same fullName, toMap keeps the one that comes last in
      // settings() order.
      val value = setting.asInstanceOf[CompatibilityFlag]
      (value.fullName, value)
    }.toMap
  }

  /**
   * An unknown name is an error rather than a false result; for example, a name that no group
   * declares throws WeaveIllegalArgumentException pointing at the given location.
   */
  def evaluateCompatibilityFlag(compatibilityFlag: String, location: Location): Boolean = {
    val maybeCompatibilityFlag = compatibilityFlags.get(compatibilityFlag)
    if (maybeCompatibilityFlag.isDefined) {
      // The first get unwraps the Option, and the second reads the flag's own current value.
      maybeCompatibilityFlag.get.get
    } else {
      throw new WeaveIllegalArgumentException(s"Invalid compatibility flag name: `${compatibilityFlag}`", location)
    }
  }
}

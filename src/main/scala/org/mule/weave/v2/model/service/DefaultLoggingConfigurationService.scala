/*
 * Loads the logging configuration once and caches it. The source provider resolves a resource
 * through the context's resource resolver. The resource is read, with the data format for its MIME
 * type, as an array of objects: an entry with the Runtime scope sets the default level, and every
 * other entry becomes a LogConfig. Later calls return the cached result and ignore their context.
 */
package org.mule.weave.v2.model.service

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.service.api.LoggingConfigurationSourceProvider
import org.mule.weave.v2.model.structure.{ ArraySeq, ObjectSeq }
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.module.DataFormatManager
import org.mule.weave.v2.parser.location.UnknownLocation
import org.mule.weave.v2.parser.module.MimeType

/**
 * Shared instance that reads log-config.dwl from the classpath; the .dwl extension decides the
 * MIME type given to the reader.
 */
object DefaultLoggingConfigurationService extends DefaultLoggingConfigurationService(new DefaultLoggingConfigurationSourceProvider("classpath://log-config.dwl"))

class DefaultLoggingConfigurationService(loggingConfigurationSourceProvider: LoggingConfigurationSourceProvider) extends LoggingConfigurationService {

  import org.mule.weave.v2.model.values.KeyValue

  /**
   * Null until the first call to configuration() loads it.
   */
  private var logConfig: LoggingConfiguration = _

  override def configuration()(implicit ctx: EvaluationContext): LoggingConfiguration = {
    // Double-checked: the outer test skips the lock once loaded, and the inner one stops a thread
    // that waited on the lock from loading a second time.
    if (logConfig == null) {
      synchronized {
        if (logConfig == null) {
          logConfig = initLoggingConfig()
        }
      }
    }
    logConfig
  }

  private def initLoggingConfig()(implicit ctx: EvaluationContext): LoggingConfiguration = {
    var defaultLogLevel: LogLevel = Info
    try {
      val maybeSourceProvider = loggingConfigurationSourceProvider.sourceProvider(ctx.serviceManager.resourceResolver)
      if (maybeSourceProvider.isPresent) {
        val sourceProvider = maybeSourceProvider.get()
        val logConfigs = scala.collection.mutable.Buffer[LogConfig]()
        val mimeType = sourceProvider.mimeType.getOrElse(new MimeType("application", "dw"))
        // If no format matches the MIME type, this pattern match fails and the catch below returns
        // an empty configuration.
        val Some(df) = DataFormatManager.byContentType(mimeType)
        val reader = df.reader(sourceProvider)
        if ("dw".equals(mimeType.subtype)) {
          reader.setOption(UnknownLocation, "onlyData", true)
        }
        val value: Value[_ <: Any] = reader.read("config")
        val seq = value.evaluate.asInstanceOf[ArraySeq]
          .toSeq().map(v => {
            val objectSeq = v.evaluate.asInstanceOf[ObjectSeq]
            val scope = objectSeq.selectValue(KeyValue("scope")).evaluate.toString
            val level = objectSeq.selectValue(KeyValue("level")).evaluate.toString
            if (scope == "Runtime") {
              defaultLogLevel = LogLevel.fromString(level).getOrElse(Info)
            } else {
              val module = objectSeq.selectValue(KeyValue("module")).evaluate.toString
              val function = objectSeq.selectValue(KeyValue("function"))
              logConfigs += LogConfig(scope, module, if (function == null) None else Some(function.evaluate.toString), level)
            }
          })
        LoggingConfiguration(logConfigs.toList, defaultLogLevel)
      } else {
        LoggingConfiguration(List.empty, defaultLogLevel)
      }
    } catch {
      // Info, or a level already set by an earlier Runtime entry, survives here; any entries
      // collected before the failure are dropped.
      case e: Exception => LoggingConfiguration(List.empty, defaultLogLevel)
    }
  }

}

/*
 * Answers module and function logging checks from a rule list, returning None when no rule matches
 * so the caller can fall back, for example to the default level.
 */
package org.mule.weave.v2.model.service

object LoggingConfiguration {
  def apply(configList: List[LogConfig], defaultLogLevel: LogLevel): LoggingConfiguration = new LoggingConfiguration(configList, defaultLogLevel)
}

class LoggingConfiguration(configList: List[LogConfig], defaultLogLevel: LogLevel) {
  def canLogModuleAtLevel(moduleName: String, logLevel: LogLevel): Option[Boolean] = {
    // When several rules match, the last one in the list decides.
    configList.filter { config =>
      config.scope == "Module" && config.module == moduleName
    }.map(_.canLogAtLevel(logLevel)).lastOption
  }

  def canLogFunctionAtLevel(moduleName: String, functionName: String, logLevel: LogLevel): Option[Boolean] = {
    configList.filter { config =>
      config.scope == "Function" && config.module == moduleName && config.function.contains(functionName)
    }.map(_.canLogAtLevel(logLevel)).lastOption
  }

  def defaultLogLevel(): LogLevel = defaultLogLevel
}

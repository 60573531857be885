package org.mule.weave.v2.model.service

import java.util.logging.Level
import java.util.logging.Logger

/**
 * Interface that offers the basic logging operations to be used inside DataWeave. Implementations of this interface will
 * be registered on the [[org.mule.weave.v2.model.EvaluationContext]] and can be used anywhere within DataWeave
 * when logging capabilities are needed
 */
trait LoggingService {

  /**
   * Determines if the debug level is set to true
   * @return true if debug level is enabled. False otherwise.
   */
  def isDebugEnabled(): Boolean = false

  /**
   * If the debug level is enabled sends the msg for logging.
   */
  def logDebug(msg: String): Unit = {
    // Nothing by default
  }
  /**
   * Determines if the info level is set to true
   * @return true if info level is enabled. False otherwise.
   */
  def isInfoEnabled(): Boolean

  /**
   * If the info level is enabled sends the msg for logging.
   */
  def logInfo(msg: String): Unit

  /**
   * Sends the msg for logging as an error.
   */
  def logError(msg: String): Unit

  /**
   * Sends the msg for logging as a warning.
   */
  def logWarn(msg: String): Unit
}


/**
 * Default in the JVM logging service. It will use the JUL for logging
 */
object DefaultLoggingService extends LoggingService {

  /**
   * The logger is named after this object's runtime class, so JUL configuration for that name
   * controls it.
   */
  private val logger = Logger.getLogger(getClass.getName)
  // Setting the level can throw SecurityException when logging control is denied; catching it
  // keeps object setup from failing, and the logger keeps its inherited level.
  try {
    logger.setLevel(Level.FINE)
  } catch {
    case _: SecurityException =>
      logger.warning(s"DefaultLoggingService could not set logger level to ${Level.FINE}")
  }

  /**
   * True only if FINE passes this logger's level, which depends on whether the setLevel call above
   * succeeded.
   */
  override def isDebugEnabled(): Boolean = logger.isLoggable(Level.FINE)

  override def logDebug(msg: String): Unit = logger.log(Level.FINE, msg)

  override def logInfo(msg: String): Unit = logger.log(Level.INFO, msg)

  override def isInfoEnabled(): Boolean = logger.isLoggable(Level.INFO)

  override def logError(msg: String): Unit = logger.log(Level.SEVERE, msg)

  override def logWarn(msg: String): Unit = logger.log(Level.WARNING, msg)

}

/**
 * Logging service that println to the stdout
 */
object StdOutputLoggingService extends LoggingService {

  /**
   * Info goes to stdout while errors and warnings go to stderr. Debug keeps the trait defaults, so
   * it is always off and dropped.
   */
  override def logInfo(msg: String): Unit = println(msg)

  override def isInfoEnabled(): Boolean = true

  override def logError(msg: String): Unit = System.err.println(msg)

  override def logWarn(msg: String): Unit = System.err.println(msg)
}

/**
 * Noop logging service
 */
object NullLoggingService extends LoggingService {

  /**
   * Every level, debug included, reports disabled and drops its message.
   */
  override def isInfoEnabled(): Boolean = false

  override def logInfo(msg: String): Unit = {}

  override def logError(msg: String): Unit = {}

  override def logWarn(msg: String): Unit = {}
}

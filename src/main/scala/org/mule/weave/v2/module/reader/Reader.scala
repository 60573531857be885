package org.mule.weave.v2.module.reader

import org.mule.weave.v2.core.exception.ExecutionException
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.module.DataFormat
import org.mule.weave.v2.module.option.Settings
import org.mule.weave.v2.parser.location.Location

/**
 * Reads the content of a source as a [[Value]], configured through the options of its data format.
 */
trait Reader {

  /**
   * The options this reader accepts, with the values set so far.
   */
  def settings: Settings

  /**
   * The data format this reader belongs to, if any.
   */
  def dataFormat: Option[DataFormat[_, _]]

  /**
   * Sets an option; an unknown option or a value it does not accept raises an error at location.
   */
  def setOption(location: Location, name: String, value: Any): Unit = {
    settings.set(location, name, value)
  }

  /**
   * Read the content of the stream as a [[Value]]. A failure of the content itself is reported as a
   * [[ReaderParsingException]] naming the variable, the format and where it failed.
   *
   * @param name the name of the variable being read, used in error messages
   * @return a [[Value]]
   */
  def read(name: String): Value[_] = {
    try {
      doRead(name)
    } catch {
      case e: ReaderParsingException => throw e
      case e: ExecutionException =>
        throw new ReaderParsingException(dataFormat.map(_.name()).getOrElse("unknown"), name, e.message, e.location())
    }
  }

  /**
   * Read the content of the stream as a [[Value]]
   *
   * @param name an optional name
   * @return a [[Value]]
   */
  protected def doRead(name: String): Value[_]
}

package org.mule.weave.v2.module.writer

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.module.DataFormat
import org.mule.weave.v2.module.option.Settings
import org.mule.weave.v2.parser.location.Location

/**
 * Writes values in one data format into its target: an OutputStream, or memory when it has none.
 */
trait Writer extends AutoCloseable {

  /**
   * The options this writer accepts, with the values set so far.
   */
  def settings: Settings

  def dataFormat: Option[DataFormat[_, _]]

  /**
   * Sets an option; an unknown option or a value it does not accept raises an error at location.
   */
  def setOption(location: Location, name: String, value: Any): Unit = {
    settings.set(location, name, value)
  }

  /**
   * Writes one value into the target.
   */
  def write(value: Value[_])(implicit ctx: EvaluationContext): Unit

  /**
   * Flushes what was written; the target holds it all afterwards.
   */
  def flush(): Unit

  /**
   * What was written: the bytes in memory when there is no target, else the target itself.
   */
  def result: Any
}

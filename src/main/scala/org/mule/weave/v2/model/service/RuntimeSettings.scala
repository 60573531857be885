/*
 * Builds fully qualified runtime system property names under a fixed prefix, and defines the
 * contract for reading typed settings. Each typed reader has an abstract Option form that
 * implementers supply, plus a concrete form that falls back to a default when the Option is empty.
 * Names can be scoped under an optional parent prefix.
 */
package org.mule.weave.v2.model.service

object RuntimeSettings {

  val BASE_DW_NAME = "com.garletia.dw"

  val BASE_MULE_DW_NAME = "mule.dw"

  /**
   * The prefix and name are joined with a dot, so prop("stacksize") yields
   * "com.garletia.dw.stacksize"; every constant below is built this way.
   */
  def prop(name: String): String = {
    BASE_DW_NAME + "." + name
  }

  val ENABLE_DUMP: String = prop("dump_files")
  val STACK_SIZE: String = prop("stacksize")
  val ENABLE_TELEMETRY: String = prop("telemetry.enabled")
  val ENABLE_TELEMETRY_MEMORY: String = prop("telemetry.memory")
  val WORKING_DIRECTORY: String = prop("workingdirectory.base")
  val WORKING_DIRECTORY_TRACKING: String = prop("workingdirectory.tracking")
  val WORKING_DIRECTORY_DELETE_SYNC: String = prop("workingdirectory.delete_sync")
  val WORKING_DIRECTORY_MAX_OUTPUT_BUFFER_SIZE: String = prop("workingdirectory.max_output_buffer_size")
  val ENABLED_BUFFERED_CHAR_SEQUENCE: String = prop("buffered_char_sequence.enabled")
}

trait RuntimeSettings {

  def parent: Option[String]

  /**
   * With parent Some("mule.dw") and name "size" the result is "mule.dw.size"; with no parent the
   * name is returned unchanged.
   */
  def fullPropName(name: String): String = {
    if (parent.isDefined) {
      parent.get + "." + name
    } else {
      name
    }
  }

  def booleanProp(name: String, defaultValue: Boolean): Boolean = {
    booleanProp(name).getOrElse {
      defaultValue
    }
  }

  def booleanProp(name: String): Option[Boolean]

  def stringProp(name: String, defaultValue: String): String = {
    stringProp(name).getOrElse {
      defaultValue
    }
  }

  def stringProp(name: String): Option[String]

  def intProp(name: String, defaultValue: Int): Int = {
    intProp(name).getOrElse(defaultValue)
  }

  def intProp(name: String): Option[Int]

  def longProp(name: String, defaultValue: Long): Long = {
    longProp(name).getOrElse(defaultValue)
  }

  def longProp(name: String): Option[Long]

  def doubleProp(name: String, defaultValue: Double): Double = {
    doubleProp(name).getOrElse(defaultValue)
  }

  def doubleProp(name: String): Option[Double]

  def settings(name: String): RuntimeSettings

}

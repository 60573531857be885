package org.mule.weave.v2.core.versioning

import org.mule.weave.v2.model.service.RuntimeSettings

/**
  * A runtime setting declared by a settings group. The name is relative to the section of the
  * runtime settings it is read from, and fullName is the key a user sets.
  *
  * @tparam T the type of the value
  */
trait Setting[T] {

  def name: String

  def runtimeSettings: RuntimeSettings

  /**
   * For example "stacksize" read from the "com.garletia.dw" section gives "com.garletia.dw.stacksize".
   */
  def fullName: String = runtimeSettings.fullPropName(name)

  /**
   * The current value of this setting.
   */
  def get(): T
}

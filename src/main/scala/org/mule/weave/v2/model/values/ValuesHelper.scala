package org.mule.weave.v2.model.values

object ValuesHelper {

  /**
   * The values as the argument array of a function call.
   */
  def array(values: Value[_]*): Array[Value[_]] = values.toArray
}

/*
 * Contract for a named native function source, looked up by NativeValueManager, with a helper that
 * builds a name-keyed table.
 */
package org.mule.weave.v2.model.values

trait NativeValueProvider {

  def name(): String

  def getNativeFunction(name: String): Option[FunctionValue]

  /**
    * Transforms a sequence of FunctionValue into a map where the key is the name
    * of the function and the value is the FunctionValue.
    */
  def toMap(value: Seq[FunctionValue]): Map[String, FunctionValue] = {
    NativeFunctionUtils.toMap(value)
  }

}

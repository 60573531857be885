/*
 * Derives catalog keys for native functions from each function's runtime class simple name. It
 * stores functions under those keys, either in a caller's mutable map or in a new immutable map.
 */
package org.mule.weave.v2.model.values

import scala.collection.mutable

object NativeFunctionUtils {


  def putInto(function: FunctionValue, catalog: mutable.Map[String, FunctionValue]): Unit = {
    val name = getFunctionName(function)
    catalog.put(name, function)
  }

  def toMap(value: Seq[FunctionValue]): Map[String, FunctionValue] = {
    // Functions whose classes share a simple name collide, and the later one wins.
    value.map {
      function =>
        (getFunctionName(function), function)
    }.toMap
  }

  private def getFunctionName(function: FunctionValue) = {
    val simpleName = function.getClass.getSimpleName
    //Remove the $ at the end of each object
    if (simpleName.endsWith("$")) simpleName.substring(0, simpleName.length - 1) else simpleName
  }

}

/*
 * Single-method callback receiving all arguments as one array, without context.
 */
package org.mule.weave.v2.model.values

@FunctionalInterface
trait WeaveFunction {

  def call(value1: Array[Value[_]]): Value[_]

}

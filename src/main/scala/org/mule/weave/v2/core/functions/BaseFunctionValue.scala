/*
 * Base for built-in functions: the array forms of call and callInline go to doCall and
 * doCallInline, which the arity-specific bases implement by casting the arguments for their typed
 * doExecute.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values.{FunctionValue, Value}

trait BaseFunctionValue extends FunctionValue {

  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = doCall(args)

  override def callInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = doCallInline(args)

  def doCall(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_]

  /**
   * Inline calls run like normal calls unless an implementation overrides this.
   */
  def doCallInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = doCall(args)
}

/*
 * Base for functions that take no parameters: it fixes the arity at zero and routes every call
 * form to doExecute, with inline calls going through doExecuteInline.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.UpdateLocationCapable
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values._

trait EmptyFunctionValue extends BaseFunctionValue with UpdateLocationCapable {

  override val maxParams: Int = 0
  override val minParams: Int = 0
  /**
   * Eager vals are fine here because these empty arrays read nothing from the implementing type.
   */
  override val parameters: Array[FunctionParameter] = Array()
  override lazy val parameterTypes: Array[Type] = Array()

  /**
   * Any args array passed in is ignored rather than checked, so extra arguments never reach
   * doExecute.
   */
  override def doCallInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = doExecuteInline()
  override def callInline()(implicit ctx: EvaluationContext): Value[_] = {
    doExecuteInline()
  }

  override def call()(implicit ctx: EvaluationContext): Value[_] = {
    doExecute()
  }

  override def doCall(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = doExecute()

  protected def doExecute()(implicit ctx: EvaluationContext): Value[_]

  protected def doExecuteInline()(implicit ctx: EvaluationContext): Value[_] = {
    doExecute()
  }
}

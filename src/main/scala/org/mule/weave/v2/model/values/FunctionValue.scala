/*
 * Base for callable values: evaluating one yields a closure that forwards an argument array to
 * call. The parameters array drives both the fallback label and type checking in accepts.
 * Functions report FunctionType and can never be ordered.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.{FunctionType, Type, Types}
import org.mule.weave.v2.model.values.math.Number

trait FunctionValue extends Value[FunctionType.T] {
  self =>

  def name: Option[String] = None

  override type T = FunctionType.T

  override def valueType(implicit ctx: EvaluationContext): Type = {
    FunctionType
  }

  /**
   * The declared type of the result, when known.
   */
  def returnType(implicit ctx: EvaluationContext): Option[Type] = None

  /**
   * The core call: every other call form packs its arguments into an array and comes here.
   */
  def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_]

  def call()(implicit ctx: EvaluationContext): Value[_] = call(Array.empty[Value[_]])

  def call(arg1: Value[_])(implicit ctx: EvaluationContext): Value[_] = call(Array[Value[_]](arg1))

  def call(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = call(Array[Value[_]](arg1, arg2))

  def call(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = call(Array[Value[_]](arg1, arg2, arg3))

  def call(arg1: Value[_], arg2: Value[_], arg3: Value[_], arg4: Value[_])(implicit ctx: EvaluationContext): Value[_] = call(Array[Value[_]](arg1, arg2, arg3, arg4))

  /**
   * An inline call is one the caller makes in place, not through a variable; unless a function
   * says otherwise it runs like a plain call.
   */
  def callInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = call(args)

  def callInline()(implicit ctx: EvaluationContext): Value[_] = callInline(Array.empty[Value[_]])

  def callInline(arg1: Value[_])(implicit ctx: EvaluationContext): Value[_] = callInline(Array[Value[_]](arg1))

  def callInline(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = callInline(Array[Value[_]](arg1, arg2))

  def callInline(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = callInline(Array[Value[_]](arg1, arg2, arg3))

  def callInline(arg1: Value[_], arg2: Value[_], arg3: Value[_], arg4: Value[_])(implicit ctx: EvaluationContext): Value[_] = callInline(Array[Value[_]](arg1, arg2, arg3, arg4))

  def isOverloaded: Boolean = overloads.nonEmpty

  def overloads: Array[_ <: FunctionValue] = Array.empty[FunctionValue]

  def label: String = {
    // Unnamed functions get their signature joined with commas, e.g. AnonymousFunction(a:T1,b:T2)
    // for parameters a and b.
    name.getOrElse(s"AnonymousFunction(${this.parameters.map(p => p.name + ":" + p.wtype).mkString(",")})")
  }

  def parameters: Array[FunctionParameter]

  lazy val parameterTypes: Array[Type] = parameters.map(_.wtype)

  /**
   * The parameter types that are function types.
   */
  lazy val functionParamTypes: Array[Type] = parameterTypes.filter(_ eq FunctionType)

  /**
   * Whether the arguments must be materialized before they are checked against the parameter types.
   */
  def paramsTypesRequiresMaterialize: Boolean = false

  def maxParams: Int = parameters.length

  /**
   * Parameters with a default value may be left out.
   */
  def minParams: Int = parameters.count(_.value.isEmpty)

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    throw new UnableToCompareException(this.location(), FunctionType)
  }

  override def evaluate(implicit ctx: EvaluationContext): Array[Value[_]] => Value[_] = (args) => {
    call(args)
  }

  /**
   * Declared parameter types are checked positionally against the given values.
   */
  def accepts(values: Array[Value[Any]])(implicit ctx: EvaluationContext): Boolean = {
    val expectedTypes = this.parameters.map { p => p.wtype }
    Types.validate(expectedTypes, values)
  }
}

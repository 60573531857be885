/*
 * Base for callable values: evaluating one yields a closure that forwards an argument list to
 * call. The parameters sequence drives both the fallback label and type checking in accepts.
 * Functions report FunctionType and can never be ordered.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.{FunctionType, Type, Types}

trait FunctionValue extends Value[Seq[Value[_]] => Value[_]] {
  self =>

  var name: Option[String] = None

  override type T = Seq[Value[_]] => Value[_]

  override def valueType(implicit ctx: EvaluationContext): Type = {
    FunctionType
  }

  def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_]

  def isOverloaded: Boolean = overloads.nonEmpty

  def overloads: Seq[FunctionValue] = Seq.empty

  def label: String = {
    // Unnamed functions get their signature joined with commas, e.g. AnonymousFunction(a:T1,b:T2)
    // for parameters a and b.
    name.getOrElse(s"AnonymousFunction(${this.parameters.map(p => p.name + ":" + p.wtype).mkString(",")})")
  }

  val parameters: Seq[FunctionParameter]

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = {
    throw new UnableToCompareException(this.location(), FunctionType)
  }

  override def evaluate(implicit ctx: EvaluationContext): Seq[Value[_]] => Value[_] = (args) => {
    call(args: _*)
  }

  /**
   * Declared parameter types are checked positionally against the given values.
   */
  def accepts(values: Array[Value[Any]])(implicit ctx: EvaluationContext): Boolean = {
    val expectedTypes = this.parameters.map { p => p.wtype }
    Types.validate(expectedTypes, values)
  }
}

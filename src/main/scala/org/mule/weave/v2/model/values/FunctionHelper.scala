/*
 * Wraps host-language callbacks as FunctionValue instances, so the evaluator can invoke them all
 * through one entry point, call(args)(ctx). Each wrapper narrows that uniform, array-based call to
 * a simpler shape. BridgeFunctionValue hands a Scala function the context plus the arguments as a
 * Seq. DefaultFunctionValue hands a WeaveFunction only the array. Function0Value through
 * Function13Value unpack the array into the fixed positional parameters of the matching
 * WeaveFunctionN. The parameters array each wrapper exposes is set at construction and never read
 * by call, so it describes the function without guarding it, and every wrapper reports
 * UnknownLocation.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.location.{Location, UnknownLocation}

/**
 * Holds the count 13, equal to the widest fixed arity among the WeaveFunctionN interfaces and the
 * FunctionNValue wrappers that follow.
 */
object FunctionConstants {
  val MAX_PARAMS = 13
}

/**
 * Adapts a Scala function of (context, arguments) to FunctionValue. The Array passed to call
 * reaches the function through Scala's implicit Array-to-Seq conversion. Because params defaults
 * to an empty array, a bridge built without it advertises no parameters, even if the function
 * reads several arguments.
 */
class BridgeFunctionValue(val function: ((EvaluationContext, Seq[Value[_]]) => Value[_]), val params: Array[FunctionParameter] = Array()) extends FunctionValue {

  /**
   * Arguments reach the function as the array given to call, unchecked against params. An empty or
   * short array is the function's own concern to handle.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function(ctx, args)

  /**
   * A host-supplied callback has no source position to point at, so UnknownLocation is returned.
   */
  override def location(): Location = UnknownLocation

  /**
   * This is the very array given to the constructor, not a copy, so later writes to that array
   * show through here.
   */
  override val parameters: Array[FunctionParameter] = params
}

/**
 * Adapts a WeaveFunction, which sees only the argument array. Unlike BridgeFunctionValue, params
 * has no default and must always be supplied.
 */
class DefaultFunctionValue(val function: WeaveFunction, params: Array[FunctionParameter]) extends FunctionValue {
  /**
   * WeaveFunction takes no context, so the implicit ctx is dropped here. The arguments are passed
   * on as they are. Arity is not checked: the callee receives exactly what the caller passed,
   * whether more or fewer than params describes.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(args)

  /**
   * As with the bridge, no source position is available, so UnknownLocation is returned.
   */
  override def location(): Location = UnknownLocation

  /**
   * Shares the constructor's array reference, as BridgeFunctionValue does.
   */
  override val parameters: Array[FunctionParameter] = params
}

/**
 * Base interfaces used to call the function executions.
 * There is specific support for 0 to 13 parameters for a function,
 * otherwise the arguments are passed as an array.
 */

@FunctionalInterface trait WeaveFunction0 {
  /**
   * The zero-arity shape still receives the evaluation context, which Function0Value forwards
   * unchanged.
   */
  def call(ctx: EvaluationContext): Value[_]
}

/**
 * Unlike every numbered interface, this shape is given no EvaluationContext, so an implementation
 * cannot reach the context through call.
 */
@FunctionalInterface trait WeaveFunction {
  def call(args: Array[Value[_]]): Value[_]
}

@FunctionalInterface trait WeaveFunction1 {
  /**
   * Each numbered interface takes the context first and then one Value per position. The wrappers
   * below feed args(i) into value(i+1), so args(0) becomes value1.
   */
  def call(ctx: EvaluationContext, value1: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction2 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction3 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction4 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction5 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction6 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction7 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction8 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction9 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction10 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction11 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction12 {
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_], value12: Value[_]): Value[_]
}

@FunctionalInterface trait WeaveFunction13 {
  /**
   * The widest positional shape, with thirteen values, matching FunctionConstants.MAX_PARAMS.
   */
  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_], value12: Value[_], value13: Value[_]): Value[_]
}

/**
 * Concrete implementations for the FunctionValue trait, know how to process the parameters in their
 * respective order
 */

class Function0Value(val function: WeaveFunction0) extends FunctionValue {
  /**
   * args is never read, so an array of any length, including an empty one, is accepted and
   * dropped; only the context reaches the callback.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx)

  override def location(): Location = UnknownLocation

  /**
   * Always a new empty array, matching a callback that takes no values.
   */
  override val parameters: Array[FunctionParameter] = Array()
}

/**
 * Wraps a one-value callback; the single FunctionParameter describes position 0.
 */
class Function1Value(val function: WeaveFunction1, parameter: FunctionParameter) extends FunctionValue {
  /**
   * Reads only args(0). An empty array throws ArrayIndexOutOfBoundsException before the callback
   * runs. Entries past the first are ignored, so a call with three values passes just the first.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0))

  override def location(): Location = UnknownLocation

  /**
   * Builds a one-element array once, when the value is constructed, not on each access.
   */
  override val parameters: Array[FunctionParameter] = Array(parameter)
}

class Function2Value(val function: WeaveFunction2, lhs: FunctionParameter, rhs: FunctionParameter) extends FunctionValue {
  /**
   * Order matters: lhs describes position 0 and rhs position 1, mirroring args(0) and args(1) in
   * call.
   */
  override val parameters: Array[FunctionParameter] = Array(lhs, rhs)

  /**
   * The two lookups are evaluated left to right. A one-element array reads args(0), then fails at
   * args(1), and the callback is never invoked.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1))

  override def location(): Location = UnknownLocation
}

class Function3Value(val function: WeaveFunction3, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2)
  
  /**
   * Same positional unpacking as Function2Value: paramK lines up with args(K), and the array needs
   * at least three entries.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2))

  override def location(): Location = UnknownLocation
}

class Function4Value(val function: WeaveFunction4, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3)
  
  /**
   * Four lookups, args(0) to args(3); any extra entries are dropped without notice.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3))

  override def location(): Location = UnknownLocation
}

class Function5Value(val function: WeaveFunction5, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4)

  /**
   * With five entries needed, a four-element array throws at args(4), while a sixth entry would
   * simply be ignored.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4))

  override def location(): Location = UnknownLocation
}

class Function6Value(val function: WeaveFunction6, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5)
  
  /**
   * Six entries are read in order; a failing lookup stops the call before the callback sees any
   * value.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5))

  override def location(): Location = UnknownLocation
}

class Function7Value(val function: WeaveFunction7, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6)

  /**
   * Unpacks args(0) through args(6) into value1 through value7.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6))

  override def location(): Location = UnknownLocation
}

class Function8Value(val function: WeaveFunction8, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7)

  /**
   * Needs at least eight entries; positions beyond args(7) never reach the callback.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7))

  override def location(): Location = UnknownLocation
}

class Function9Value(val function: WeaveFunction9, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7, param8)
  
  /**
   * Reads nine entries, so an array of length eight fails at args(8).
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8))

  override def location(): Location = UnknownLocation
}

class Function10Value(val function: WeaveFunction10, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9)

  /**
   * Ten positional lookups, args(0) to args(9), in the same order as param0 to param9.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9))

  override def location(): Location = UnknownLocation
}

class Function11Value(val function: WeaveFunction11, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10)

  /**
   * Eleven entries are required; the wrapper itself neither checks the length nor pads a short
   * array.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10))

  override def location(): Location = UnknownLocation
}

class Function12Value(val function: WeaveFunction12, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter, param11: FunctionParameter) extends FunctionValue {
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11)
  
  /**
   * Reads args(0) through args(11). A thirteenth entry, if present, is ignored.
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11))

  override def location(): Location = UnknownLocation
}

class Function13Value(val function: WeaveFunction13, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter, param11: FunctionParameter, param12: FunctionParameter) extends FunctionValue {
  /**
   * Thirteen descriptors, param0 to param12, the largest fixed set built in this file.
   */
  override val parameters: Array[FunctionParameter] = Array(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12)

  /**
   * Unpacks thirteen entries, args(0) through args(12), the most handled positionally, equal to
   * MAX_PARAMS. An array of twelve fails at args(12).
   */
  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11), args(12))

  /**
   * Like every wrapper here, this reports UnknownLocation rather than a position in source.
   */
  override def location(): Location = UnknownLocation
}

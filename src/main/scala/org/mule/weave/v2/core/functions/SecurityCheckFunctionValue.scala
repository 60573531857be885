/*
 * Wraps DataWeave function values so that every invocation runs inside the security manager's
 * executeWith, under a fixed WeaveRuntimePrivilege and with the call's arguments. The wrapped
 * function is otherwise unchanged: its name, types, parameters, overloads and location are read
 * straight from the delegate. SecurityCheckFunctionValue wraps any FunctionValue by overriding
 * each call and callInline arity. The unary, binary and ternary variants override only doExecute
 * and inherit their base class's argument handling. In each variant, the checked block calls the
 * delegate, and its result is returned unchanged.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.service.WeaveRuntimePrivilege
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.{FunctionParameter, FunctionValue, Value, ValueProvider}
import org.mule.weave.v2.model.EvaluationContext

/**
 * Generic wrapper: each arity of call and callInline passes the same privilege and the delegate's
 * location to executeWith. Only the argument array changes between arities, for example two
 * arguments become Array(arg1, arg2).
 */
class SecurityCheckFunctionValue(val delegate: FunctionValue, permissions: WeaveRuntimePrivilege) extends FunctionValue {
  /**
   * Plain vals are copied from the delegate when the wrapper is constructed, so the delegate must
   * be fully built first. A null delegate fails here on construction rather than on the first
   * call.
   */
  override val name: Option[String] = delegate.name

  override def returnType(implicit ctx: EvaluationContext): Option[Type] = delegate.returnType

  override def valueType(implicit ctx: EvaluationContext): Type = delegate.valueType

  override def call()(implicit ctx: EvaluationContext): Value[_] = {
    // The zero-argument forms pass Array.empty, so the security manager still receives an argument
    // array, just with no elements.
    ctx.serviceManager.securityManager.executeWith(permissions, Array.empty, location) {
      delegate.call()
    }
  }

  /**
   * The inline variants go through the same privilege check as call. The check does not depend on
   * which path the evaluator takes.
   */
  override def callInline()(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array.empty, location) {
      delegate.callInline()
    }
  }

  override def call(arg1: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1), location) {
      delegate.call(arg1)
    }
  }

  override def callInline(arg1: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1), location) {
      delegate.callInline(arg1)
    }
  }

  override def call(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2), location) {
      delegate.call(arg1, arg2)
    }
  }

  override def callInline(arg1: Value[_], arg2: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2), location) {
      delegate.callInline(arg1, arg2)
    }
  }

  override def call(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2, arg3), location) {
      delegate.call(arg1, arg2, arg3)
    }
  }

  override def callInline(arg1: Value[_], arg2: Value[_], arg3: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2, arg3), location) {
      delegate.callInline(arg1, arg2, arg3)
    }
  }

  override def call(arg1: Value[_], arg2: Value[_], arg3: Value[_], arg4: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2, arg3, arg4), location) {
      delegate.call(arg1, arg2, arg3, arg4)
    }
  }

  override def callInline(arg1: Value[_], arg2: Value[_], arg3: Value[_], arg4: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(arg1, arg2, arg3, arg4), location) {
      delegate.callInline(arg1, arg2, arg3, arg4)
    }
  }

  /**
   * Variadic form: the caller's args array is handed to executeWith and to the delegate as the
   * same reference, without copying.
   */
  override def callInline(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, args, location) {
      delegate.callInline(args)
    }
  }

  override def isOverloaded: Boolean = delegate.isOverloaded

  override def overloads: Array[_ <: FunctionValue] = delegate.overloads

  override def label: String = delegate.label

  /**
   * Declared lazy, so the delegate's parameter types are read on first access rather than during
   * construction.
   */
  override lazy val parameterTypes: Array[Type] = delegate.parameterTypes

  override lazy val functionParamTypes = delegate.functionParamTypes

  override def maxParams: Int = delegate.maxParams

  /**
   * Read once at construction, so the wrapper keeps the delegate's value from that moment.
   */
  override val paramsTypesRequiresMaterialize: Boolean = delegate.paramsTypesRequiresMaterialize

  override def call(args: Array[Value[_]])(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, args, location) {
      delegate.call(args)
    }
  }

  override val parameters: Array[FunctionParameter] = delegate.parameters

  override def minParams: Int = delegate.minParams

  /**
   * Every executeWith call above uses this method, so security checks report the delegate's source
   * location, not the wrapper's.
   */
  override def location() = delegate.location()
}

/**
 * Single-argument wrapper: it inherits BaseUnaryFunctionValue's call handling, and the privilege
 * check happens only in doExecute.
 */
class UnarySecurityFunctionValue(val delegate: BaseUnaryFunctionValue, permissions: WeaveRuntimePrivilege) extends BaseUnaryFunctionValue {
  override val name: Option[String] = delegate.name

  override def returnType(implicit ctx: EvaluationContext): Option[Type] = delegate.returnType

  override def valueType(implicit ctx: EvaluationContext): Type = delegate.valueType

  override def isOverloaded: Boolean = delegate.isOverloaded

  override def overloads: Array[_ <: FunctionValue] = delegate.overloads

  override def label: String = delegate.label

  override def location() = delegate.location()

  /**
   * Reusing the delegate's R keeps the wrapper's type for the right value the same as the
   * delegate's.
   */
  override val R: Type = delegate.R

  /**
   * Runs the delegate's own public call inside the checked block. That call applies the delegate's
   * full call handling to the value received here.
   */
  override protected def doExecute(rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(rightValue), location) {
      delegate.call(rightValue)
    }
  }

  override val rightDefaultValue: Option[ValueProvider] = delegate.rightDefaultValue

  override val rightParamName: String = delegate.rightParamName

  override def rightParam: FunctionParameter = delegate.rightParam

  override def minParams: Int = delegate.minParams
}

/**
 * Two-argument wrapper: as with the unary form, only doExecute is guarded and the rest of the base
 * class logic is inherited.
 */
class BinarySecurityFunctionValue(val delegate: BaseBinaryFunctionValue, permissions: WeaveRuntimePrivilege) extends BaseBinaryFunctionValue {
  override val name: Option[String] = delegate.name

  override def returnType(implicit ctx: EvaluationContext): Option[Type] = delegate.returnType

  override def valueType(implicit ctx: EvaluationContext): Type = delegate.valueType

  override def isOverloaded: Boolean = delegate.isOverloaded

  override def overloads: Array[_ <: FunctionValue] = delegate.overloads

  override def label: String = delegate.label

  override def location() = delegate.location()

  /**
   * L and R come from the delegate, so the wrapper's L.V and R.V match the delegate's parameter
   * types.
   */
  override val L: Type = delegate.L
  override val R: Type = delegate.R

  /**
   * Both values are passed to the security manager in parameter order, left then right.
   */
  override protected def doExecute(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(leftValue, rightValue), location) {
      delegate.call(leftValue, rightValue)
    }
  }

  override val leftDefaultValue: Option[ValueProvider] = delegate.leftDefaultValue

  override val rightDefaultValue: Option[ValueProvider] = delegate.rightDefaultValue

  override val leftParamName: String = delegate.leftParamName

  override val rightParamName: String = delegate.rightParamName

  override def leftParam: FunctionParameter = delegate.leftParam

  override def rightParam: FunctionParameter = delegate.rightParam

  override def minParams: Int = delegate.minParams
}

/**
 * Three-argument wrapper built the same way. The security manager receives the three values in
 * First, Second, Third order.
 */
class TernarySecurityFunctionValue(val delegate: BaseTernaryFunctionValue, permissions: WeaveRuntimePrivilege) extends BaseTernaryFunctionValue {
  override val name: Option[String] = delegate.name

  override def returnType(implicit ctx: EvaluationContext): Option[Type] = delegate.returnType

  override def valueType(implicit ctx: EvaluationContext): Type = delegate.valueType

  override def isOverloaded: Boolean = delegate.isOverloaded

  override def overloads: Array[_ <: FunctionValue] = delegate.overloads

  override def label: String = delegate.label

  override def location() = delegate.location()

  /**
   * The argument array and the delegate call both keep the order first, second, third.
   */
  override protected def doExecute(leftValue: First.V, rightValue: Second.V, thirdValue: Third.V)(implicit ctx: EvaluationContext): Value[_] = {
    ctx.serviceManager.securityManager.executeWith(permissions, Array(leftValue, rightValue, thirdValue), location) {
      delegate.call(leftValue, rightValue, thirdValue)
    }
  }

  override def minParams: Int = delegate.minParams

  override def firstParam: FunctionParameter = delegate.firstParam

  override def secondParam: FunctionParameter = delegate.secondParam

  override def thirdParam: FunctionParameter = delegate.thirdParam

  /**
   * First, Second and Third are copied from the delegate, which fixes the types used in
   * doExecute's signature.
   */
  override val First: Type = delegate.First

  override val Second: Type = delegate.Second

  override val Third: Type = delegate.Third

  /**
   * Default value providers are shared with the delegate, so omitted arguments get the same
   * defaults.
   */
  override val firstDefaultValue: Option[ValueProvider] = delegate.firstDefaultValue

  override val secondDefaultValue: Option[ValueProvider] = delegate.secondDefaultValue

  override val thirdDefaultValue: Option[ValueProvider] = delegate.thirdDefaultValue
}

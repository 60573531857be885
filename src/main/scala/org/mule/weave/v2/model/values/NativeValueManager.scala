/*
 * Resolves a module-qualified native name to a function value. It first picks the provider
 * registered under the parent name, then asks that provider for the local name. Unqualified names,
 * unknown modules and unknown functions each throw InvalidNativeNameException with the name's
 * location.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.core.env.WeaveRuntime
import org.mule.weave.v2.core.exception.InvalidNativeNameException
import org.mule.weave.v2.parser.ast.variables.NameIdentifier

import scala.collection.mutable

object NativeValueManager {

  /**
   * Built on first lookup from the runtime's service implementations, keyed by provider name. A
   * later provider with a duplicate name replaces an earlier one.
   */
  private lazy val modules: mutable.Map[String, NativeValueProvider] = {
    val providers = WeaveRuntime.getServiceProvider.serviceImplementations(classOf[NativeValueProvider])
    val result = new mutable.HashMap[String, NativeValueProvider]()
    providers.foreach {
      provider =>
        result.put(provider.name, provider)
    }
    result
  }

  def getFunctionValue(name: NameIdentifier): FunctionValue = {
    if (name.isLocalReference) {
      throw new InvalidNativeNameException(s"Native name ${name.name} should have a module prefix.", name.location())
    } else {
      // Only the immediate parent's name is the module key.
      val moduleName = name.parent.get.name
      modules.get(moduleName) match {
        case Some(provider) => provider.getNativeFunction(name.localName.name) match {
          case Some(function) => function
          case None => throw new InvalidNativeNameException(s"Unable to find native value ${name.localName.name} at module ${name.parent.get.name}.", name.location())
        }
        case None => throw new InvalidNativeNameException(s"Unable to find native module ${name.parent.get.name}.", name.location())
      }
    }
  }

}

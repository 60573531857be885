/*
 * Resolves a module-prefixed native name to a FunctionValue from one of the NativeValueProvider
 * implementations registered with the runtime's service provider. It first matches the prefix
 * against each provider's name, then asks that provider for the local name. A name without a
 * prefix, an unknown module or an unknown function each raise InvalidNativeNameException carrying
 * the name's location.
 */
package org.mule.weave.v2.module.native

import org.mule.weave.v2.core.env.WeaveRuntime
import org.mule.weave.v2.core.exception.InvalidNativeNameException
import org.mule.weave.v2.model.values.FunctionValue
import org.mule.weave.v2.model.values.NativeValueProvider
import org.mule.weave.v2.parser.ast.variables.NameIdentifier

object NativeValueManager {

  /**
   * Loaded on first use and then reused by every lookup; if two providers report the same name,
   * find returns the first in sequence order.
   */
  private lazy val modules: Seq[NativeValueProvider] = WeaveRuntime.getServiceProvider.serviceImplementations(classOf[NativeValueProvider])

  def getFunctionValue(name: NameIdentifier): FunctionValue = {

    if (name.isLocalReference) {
      throw new InvalidNativeNameException(s"Native name ${
        name.name
      } should have a module prefix.", name.location())
    }
    // Calling get on parent relies on the isLocalReference check above having already rejected
    // names with no module prefix.
    val moduleName = name.parent.get.name
    val nativeModule = modules.find(nmodule => nmodule.name.equals(moduleName))
    nativeModule match {
      case Some(x) => {
        x.getNativeFunction(name.localName.name) match {
          case Some(x) => x
          case None => throw new InvalidNativeNameException(s"Unable to find native value ${
            name.localName.name
          } at module ${
            name.parent.get.name
          }.", name.location())
        }
      }
      case None => throw new InvalidNativeNameException(s"Unable to find native module ${
        name.parent.get.name
      }.", name.location())
    }

  }
}

package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.types.AnyType
import org.mule.weave.v2.model.types.Type

/**
 * A declared parameter of a function.
 *
 * @param name  the parameter name
 * @param wtype the type its argument must have; without one any argument fits
 * @param value supplies the default argument; a parameter with one may be left out
 */
case class FunctionParameter(name: String, wtype: Type = AnyType, value: Option[ValueProvider] = None)

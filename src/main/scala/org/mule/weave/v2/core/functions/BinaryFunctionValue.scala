/*
 * Binary function that can update its location; only parameters without defaults are required, so
 * a right default gives minParams 1.
 */
package org.mule.weave.v2.core.functions

import org.mule.weave.v2.model.capabilities.UpdateLocationCapable

trait BinaryFunctionValue extends BaseBinaryFunctionValue with UpdateLocationCapable {

  // Parameters without a default value are required
  override lazy val minParams: Int = parameters.count(_.value.isEmpty)

}

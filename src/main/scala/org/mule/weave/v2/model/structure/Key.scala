/*
 * Key type, with only the capability inherited from AttributesCapable.
 */
package org.mule.weave.v2.model.structure

import org.mule.weave.v2.model.capabilities.AttributesCapable

trait Key extends AttributesCapable {

}

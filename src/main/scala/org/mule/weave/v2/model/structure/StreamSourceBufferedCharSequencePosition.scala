/*
 * Declares an empty marker trait that bounds the position type used by readers.
 */
package org.mule.weave.v2.model.structure

trait StreamSourceBufferedCharSequencePosition

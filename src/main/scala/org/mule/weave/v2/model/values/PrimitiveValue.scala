package org.mule.weave.v2.model.values

/**
 * Marks the values whose content is a single scalar (numbers, strings, booleans, dates, null, ...),
 * as opposed to objects, arrays and functions.
 */
trait PrimitiveValue {
  self: Value[_] =>
}

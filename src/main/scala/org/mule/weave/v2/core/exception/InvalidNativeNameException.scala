package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

/**
 * The caller writes the whole message: the native name is unqualified or names nothing known.
 */
class InvalidNativeNameException(val message: String, val location: Location) extends RuntimeException with ExecutionException

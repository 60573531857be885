/*
 * Reports an invalid argument during execution with a given message and location.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

class WeaveIllegalArgumentException(override val message: String, override val location: Location) extends RuntimeException with ExecutionException

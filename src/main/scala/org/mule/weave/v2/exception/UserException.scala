package org.mule.weave.v2.exception

import org.mule.weave.v2.parser.location.Location

/**
 * A throw user exception
 *
 */
final class UserException(override val location: Location, override val message: String) extends RuntimeException with ExecutionException

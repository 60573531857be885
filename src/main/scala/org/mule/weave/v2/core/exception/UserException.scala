/*
 * An execution error whose message text is passed in as given rather than built from other values.
 */
package org.mule.weave.v2.core.exception

import org.mule.weave.v2.parser.location.Location

final class UserException(val location: Location, val message: String) extends RuntimeException with ExecutionException

/*
 * Marker trait mixing RuntimeException with ExecutionException; it adds no members.
 */
package org.mule.weave.v2.core.exception

trait WriterException extends RuntimeException with ExecutionException

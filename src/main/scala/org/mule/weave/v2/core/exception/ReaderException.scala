/*
 * Shared type that makes each reader failure both a runtime and an execution exception.
 */
package org.mule.weave.v2.core.exception

trait ReaderException extends RuntimeException with ExecutionException

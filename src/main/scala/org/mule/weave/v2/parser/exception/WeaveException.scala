package org.mule.weave.v2.parser.exception

/**
 * Marker for every error the runtime raises on purpose, so callers can tell them from JVM faults.
 */
trait WeaveException extends RuntimeException

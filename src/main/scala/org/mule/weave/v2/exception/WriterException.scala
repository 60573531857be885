package org.mule.weave.v2.exception

/**
 * Writer failures share this type and must supply ExecutionException members.
 */
trait WriterException extends RuntimeException with ExecutionException

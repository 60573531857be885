package org.mule.weave.v2.grammar.literals

/**
 * The names under which types are written in scripts and messages.
 */
object TypeLiteral {
  val DATETIME_TYPE_NAME = "DateTime"
  val BINARY_TYPE_NAME = "Binary"
}

package org.mule.weave.v2.parser.ast.structure.schema

/**
 * The values of the `unit` schema property. They are lower case, because callers lower-case the
 * unit before matching it.
 */
object TimeUnit {
  val NANOS = "nanos"
  val MILLISECONDS = "milliseconds"
  val SECONDS = "seconds"
  val MINUTES = "minutes"
  val HOURS = "hours"
  val DAYS = "days"
  val MONTHS = "months"
  val YEARS = "years"
}

/*
 * Date-time value that reads the current clock on each evaluate, so repeated evaluations can
 * return different instants.
 */
package org.mule.weave.v2.model.values

import java.time.ZonedDateTime

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable

private class NowDateTimeValue extends DateTimeValue with EmptyLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): T = ZonedDateTime.now()

}

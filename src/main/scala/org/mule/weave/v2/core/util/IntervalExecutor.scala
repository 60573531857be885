package org.mule.weave.v2.core.util

import java.util.concurrent.TimeUnit

/**
 * Class that allows to encapsulate a block of code that is going to be executed no more than every defined interval.
 * @param interval - the amount of time
 * @param timeUnit - the time unit (milliseconds, seconds...)
 */
class IntervalExecutor(interval: Long, timeUnit: TimeUnit) {

  /**
   * Indicates the last time the code was executed. If it has never would be -1
   */
  var previousRun: Long = -1L

  /**
   * Trigger the [[executor]] if it has passed enough time between the current time and the last execution
   * defined by the [[IntervalExecutor]] interval and time unit.
   *
   * @param executor the code to execute
   */
  def trigger(executor: () => Unit): Unit = {
    // Should run if:
    //  - Never run before
    //  - There is more time between current Time and the previous Run that the defined one between executions.
    val shouldRun = previousRun == -1 || (System.currentTimeMillis() - previousRun) > timeUnit.toMillis(interval)
    // The comparison is strict, so with a 1 second interval a call 1000 ms after the last run is
    // skipped and one at 1001 ms runs.
    if (shouldRun) {
      // The time is stamped before running, so an executor that throws still counts as a run.
      previousRun = System.currentTimeMillis()
      executor()
    }
  }
}

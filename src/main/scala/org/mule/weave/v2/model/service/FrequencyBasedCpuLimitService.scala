/*
 * Wraps a CPU limit service so that only every N-th check call reaches it. Session and execution
 * start and end events always pass straight through.
 */
package org.mule.weave.v2.model.service

import java.util.concurrent.atomic.AtomicInteger

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.ast.AstNode
import org.mule.weave.v2.parser.location.Location

class FrequencyBasedCpuLimitService(delegate: CpuLimitService, frequency: Integer) extends CpuLimitService {

  val count = new AtomicInteger()

  override def sessionStarted(maxTime: Long)(implicit ctx: EvaluationContext): Unit = {
    delegate.sessionStarted(maxTime)
  }

  override def executionStarted(executableWeave: AstNode, maxTime: Long)(implicit ctx: EvaluationContext): Unit = {
    delegate.executionStarted(executableWeave, maxTime)
  }

  override def check(location: Location): Unit = {
    // Both check overloads share one counter, so with frequency 3 the 3rd, 6th and 9th calls are
    // delegated and the others are dropped. A zero frequency makes this throw ArithmeticException.
    if (count.incrementAndGet() % frequency == 0) {
      delegate.check(location)
    }
  }

  /**
    * The check logic
    */
  override def check(location: Location, expectedDuration: Long): Unit = {
    if (count.incrementAndGet() % frequency == 0) {
      delegate.check(location, expectedDuration)
    }
  }

  override def executionEnded(executableWeave: AstNode)(implicit ctx: EvaluationContext): Unit = {
    delegate.executionEnded(executableWeave)
  }

  override def sessionEnded(): Unit = {
    delegate.sessionEnded()
  }
}

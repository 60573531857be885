package org.mule.weave.v2.model.service

import org.mule.weave.v2.core.exception.CpuLimitExceededException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.parser.ast.AstNode
import org.mule.weave.v2.parser.location.Location

/**
  * Limits the CPU time an execution may take. Long running operations call check at their steps, and
  * check stops the work once the limit is passed.
  */
trait CpuLimitService {

  /**
   * Starts a session on the current thread that may take at most maxTime milliseconds.
   */
  def sessionStarted(maxTime: Long)(implicit ctx: EvaluationContext): Unit

  /**
   * Starts the execution of a script on the current thread that may take at most maxTime milliseconds.
   */
  def executionStarted(executableWeave: AstNode, maxTime: Long)(implicit ctx: EvaluationContext): Unit

  /**
   * Throws when the current thread has run past its limit.
   */
  def check(location: Location): Unit

  /**
   * Throws when the current thread has run past its limit, or would after expectedDuration more
   * milliseconds.
   */
  def check(location: Location, expectedDuration: Long): Unit

  def executionEnded(executableWeave: AstNode)(implicit ctx: EvaluationContext): Unit

  def sessionEnded(): Unit
}

/**
  * Keeps the deadline of the current thread. A limit of zero or less sets no deadline, and without a
  * deadline check does nothing.
  */
class DefaultCpuLimitService(settingsService: SettingsService) extends CpuLimitService {

  def this() = this(DefaultSettingsService)

  /**
   * The limit and the time it ends at, for the session or execution running on this thread.
   */
  private val deadline = new ThreadLocal[(Long, Long)]()

  override def sessionStarted(maxTime: Long)(implicit ctx: EvaluationContext): Unit = start(maxTime)

  override def executionStarted(executableWeave: AstNode, maxTime: Long)(implicit ctx: EvaluationContext): Unit = start(maxTime)

  private def start(maxTime: Long): Unit = {
    if (maxTime > 0) {
      deadline.set((maxTime, System.currentTimeMillis() + maxTime))
    }
  }

  override def check(location: Location): Unit = check(location, 0L)

  override def check(location: Location, expectedDuration: Long): Unit = {
    val limit = deadline.get()
    if (limit != null && System.currentTimeMillis() + expectedDuration > limit._2) {
      throw new CpuLimitExceededException(location, limit._1)
    }
  }

  override def executionEnded(executableWeave: AstNode)(implicit ctx: EvaluationContext): Unit = deadline.remove()

  override def sessionEnded(): Unit = deadline.remove()
}

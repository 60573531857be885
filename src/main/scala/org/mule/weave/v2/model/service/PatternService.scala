/*
 * Runs regular expression matching and splitting through a pluggable service. The default passes
 * the text straight to the Pattern. The CPU-limited variant wraps the text in a CharSequence whose
 * charAt runs a frequency-based CPU limit check before each character read, so a long match keeps
 * consulting the limit from inside the regex engine. The CPU limit service is taken from the
 * evaluation context at call time, and the caller's location is passed on with each check.
 */
package org.mule.weave.v2.model.service

import java.util.regex.{ Matcher, Pattern }

import org.mule.weave.v2.core.RuntimeConfigProperties
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.WeaveCharSequence
import org.mule.weave.v2.parser.location.LocationCapable

object DefaultPatternService extends PatternService {

  override def matcher(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Matcher = {
    pattern.matcher(text)
  }

  override def split(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Array[String] = {
    pattern.split(text)
  }
}

/**
 * Support CPU limit for Regular Expression operations, due to they can consume a lot of CPU with certain combinations of Pattern
 * and Strings.
 *
 */
class CpuLimitedPatternService extends PatternService {
  /**
   * The returned Matcher keeps the wrapped sequence, so checks also run during later find or
   * matches calls on it.
   */
  override def matcher(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Matcher = {
    val cpuLimitService = ctx.serviceManager.cpuLimitService
    val sequence = new CpuLimitedCharSequence(cpuLimitService, text, locationCapable)
    pattern.matcher(sequence)
  }

  override def split(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Array[String] = {
    val cpuLimitService = ctx.serviceManager.cpuLimitService
    val sequence = new CpuLimitedCharSequence(cpuLimitService, text, locationCapable)
    pattern.split(sequence)
  }
}

class CpuLimitedCharSequence(cpuLimitService: CpuLimitService, delegate: CharSequence, locationCapable: LocationCapable) extends WeaveCharSequence {

  /**
   * Built with CPU_LIMIT_CHECK_FREQUENCY; each sequence, including every one made by subSequence,
   * gets its own instance.
   */
  private val frequencyBasedCpuLimitService = new FrequencyBasedCpuLimitService(cpuLimitService, RuntimeConfigProperties.CPU_LIMIT_CHECK_FREQUENCY)

  /**
   * length and toString perform no check; only charAt does.
   */
  override def length(): Int = delegate.length()

  override def charAt(index: Int): Char = {
    frequencyBasedCpuLimitService.check(locationCapable.location())
    delegate.charAt(index)
  }

  override def subSequence(start: Int, end: Int): CharSequence = {
    new CpuLimitedCharSequence(cpuLimitService, delegate.subSequence(start, end), locationCapable)
  }

  override def toString(): String = {
    delegate.toString
  }
}

trait PatternService {

  def split(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Array[String]

  def matcher(pattern: Pattern, text: CharSequence, locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Matcher
}

package org.mule.weave.v2.model.values

import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.types.{ArrayType, BooleanType, ObjectType, StringType, Type}

import scala.util.matching.Regex

/**
  * Abstraction for the runtime matching that a pattern must provide
  */
trait Pattern {

  /**
    * Check if the value matches with the pattern
    *
    * @param value the value to check the match on
    * @return true if the pattern matches, false otherwise
    */
  def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean
}

/**
  * Pattern implementation that matches for regular expressions
  *
  * @param pat the pattern to check the match on
  */
class RegexPattern(pat: Value[Regex]) extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The regex value is evaluated on every call.
    val literalPattern = pat.evaluate
    // The value is coerced to String, and matches() needs the whole string to match, not just a
    // substring.
    val matcher = literalPattern.pattern.matcher(StringType.coerce(value).evaluate)
    matcher.matches()
  }

}

/**
  * Pattern implementation that matches for type resolved patterns
  *
  * @param t the type to check the match on
  */
class TypePattern(t: Value[Type]) extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    t.evaluate.accepts(value)
  }

}

/**
  * Pattern implementation that matches for literal patterns
  *
  * @param v the literal value to check the match on
  */
class LiteralPattern(v: Value[_]) extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Matches by similarity, not identity.
    value.isSimilarTo(v)
  }

}

/**
  * Pattern implementation that matches for expressions
  *
  * @param v the function whose boolean result decides the match
  */
class ExpressionPattern(v: Value[Array[Value[_]] => Value[_]]) extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The value is passed as the function's only argument, and the result is coerced to Boolean.
    BooleanType.coerce(v.evaluate.apply(ValuesHelper.array(value))).evaluate
  }
}

/**
  * Pattern implementation that matches for non empty array patterns
  */
object ArrayPattern extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The && short-circuits, so coerce is only reached once accepts has approved the value as an
    // array.
    ArrayType.accepts(value) && !ArrayType.coerce(value).evaluate.isEmpty
  }

}

/**
  * Pattern implementation that matches for non empty object patterns
  */
object ObjectPattern extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Object counterpart of ArrayPattern; an empty object does not match.
    ObjectType.accepts(value) && !ObjectType.coerce(value).evaluate.isEmpty
  }

}

/**
  * Pattern implementation that matches for empty array patterns
  */
object EmptyArrayPattern extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The same accepts-then-coerce order as ArrayPattern, with the emptiness test reversed.
    ArrayType.accepts(value) && ArrayType.coerce(value).evaluate.isEmpty
  }

}

/**
  * Pattern implementation that matches for empty object patterns
  */
object EmptyObjectPattern extends Pattern {

  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    ObjectType.accepts(value) && ObjectType.coerce(value).evaluate.isEmpty
  }

}

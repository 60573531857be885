/*
 * Defines the binary type, whose values wrap a SeekableStream. It ranks just below AnyType in
 * weight and hands all coercion to BinaryCoercer.
 */
package org.mule.weave.v2.model.types

import org.mule.weave.v2.grammar.literals.TypeLiteral
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.coercion.BinaryCoercer
import org.mule.weave.v2.model.values.coercion.ValueCoercer

object BinaryType extends Type {

  type T = SeekableStream
  override type V = Value[SeekableStream]

  override def name: String = TypeLiteral.BINARY_TYPE_NAME

  /**
   * Ten below AnyType, so if AnyType weighs 100, binary weighs 90.
   */
  override def weight(implicit ctx: EvaluationContext): Int = AnyType.weight(ctx) - 10

  override def coercer()(implicit ctx: EvaluationContext): ValueCoercer[BinaryValue] = BinaryCoercer
}

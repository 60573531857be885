/*
 * Models the binary primitive: a value whose content is a SeekableStream of bytes. Binaries are
 * not ordered, so comparing one throws. The companion builds values from a stream and reads a stream's
 * bytes into an array.
 */
package org.mule.weave.v2.model.values

import org.mule.weave.v2.core.io.FastByteArrayOutputStream
import org.mule.weave.v2.core.io.MemoryService
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.DelegateLocationCapable
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types.BinaryType
import org.mule.weave.v2.model.types.Type
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable

trait BinaryValue extends Value[SeekableStream] with PrimitiveValue {

  override type T = BinaryType.T

  final override def valueType(implicit ctx: EvaluationContext): Type = BinaryType

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), BinaryType)
}

object BinaryValue {

  def apply(value: SeekableStream, locationCapable: LocationCapable = UnknownLocationCapable, schema: Option[Schema] = None): BinaryValue = new DefaultBinaryValue(value, locationCapable, schema)

  /**
    * Reads the bytes from the stream's current position to its end.
    */
  def getBytesFromSeekableStream(seekableStream: SeekableStream, memoryService: MemoryService): Array[Byte] = {
    val outputStream = new FastByteArrayOutputStream(memoryService)
    val buffer = memoryService.byteArrayBuffer("BinaryValue.getBytesFromSeekableStream")
    var read = seekableStream.read(buffer, 0, buffer.length)
    while (read >= 0) {
      outputStream.write(buffer, 0, read)
      read = seekableStream.read(buffer, 0, buffer.length)
    }
    outputStream.toByteArray
  }

  class DefaultBinaryValue(val value: SeekableStream, override val delegate: LocationCapable, maybeSchema: Option[Schema]) extends BinaryValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): SeekableStream = value

    override def schema(implicit ctx: EvaluationContext): Option[Schema] = maybeSchema
  }
}

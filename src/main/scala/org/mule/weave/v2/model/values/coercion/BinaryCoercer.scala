/*
 * Coerces a value to a binary: binaries pass through, and strings, keys and names are read as
 * base 64 or base 16 text when the target schema gives a base, or else turned into their bytes in
 * the schema's encoding (UTF-8 when none is given). Anything else is rejected.
 */
package org.mule.weave.v2.model.values.coercion

import org.mule.weave.v2.core.exception.UnsupportedBasePropertyException
import org.mule.weave.v2.core.exception.UnsupportedTypeCoercionException
import org.mule.weave.v2.core.io.ByteArraySeekableStream
import org.mule.weave.v2.core.io.SeekableStream
import org.mule.weave.v2.core.util.BinaryHelper
import org.mule.weave.v2.core.util.CharsetUtil
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.schema.Schema
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.model.values.BinaryValue
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.parser.location.LocationCapable

import java.nio.charset.Charset

object BinaryCoercer extends ValueCoercer[BinaryValue] {

  override def coerce(value: Value[_], targetSchema: Option[Schema], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BinaryValue = {
    if (BinaryType.accepts(value)) {
      BinaryValue(value.evaluate.asInstanceOf[SeekableStream], locationCapable, targetSchema)
    } else if (StringType.accepts(value) | KeyType.accepts(value) | NameType.accepts(value)) {
      val str = StringType.coerce(value).evaluate.toString
      val bytes = targetSchema.flatMap(_.base) match {
        case Some("64") => BinaryHelper.fromBase64String(str, locationCapable)
        case Some("16") => BinaryHelper.fromHexString(str, locationCapable)
        case Some(invalidBase) => throw new UnsupportedBasePropertyException(locationCapable.location(), value.valueType, BinaryType, invalidBase)
        case None =>
          val charset = targetSchema.flatMap(_.encoding).map(Charset.forName).getOrElse(CharsetUtil.defaultCharset)
          str.getBytes(charset)
      }
      BinaryValue(new ByteArraySeekableStream(bytes), locationCapable, targetSchema)
    } else {
      throw UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, BinaryType, value)
    }
  }
}

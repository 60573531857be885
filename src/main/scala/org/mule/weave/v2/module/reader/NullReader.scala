/*
 * A reader with no options and no data format whose read always yields NullValue, whatever name it
 * is given.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.model.values.NullValue
import org.mule.weave.v2.module.DataFormat

class NullReader extends NonConfigurableReader {
  /**
   * Read the content of the stream as a [[Value]]
   *
   * @param name an optional name
   * @return a [[Value]]
   */
  override protected def doRead(name: String): NullValue = NullValue

  override def dataFormat: Option[DataFormat[_,_]] = None
}

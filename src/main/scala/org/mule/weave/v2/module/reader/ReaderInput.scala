package org.mule.weave.v2.module.reader

object ReaderInput {
  /**
    * What a SourceReader returns once the input is over. It is no char, so a real U+FFFF is read
    * as itself.
    */
  final val EOF: Int = -1
}

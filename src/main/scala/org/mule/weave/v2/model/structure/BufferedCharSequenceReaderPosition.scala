/*
 * A marker type for the positions a BufferedCharSequenceReader returns and seeks to.
 */
package org.mule.weave.v2.model.structure

trait BufferedCharSequenceReaderPosition

package org.mule.weave.v2.parser.location

/**
 * A position inside a document being read: the character index with its line and column (both
 * starting at 1) and the text of that line, so that a message can show where reading stopped.
 *
 * @param resourceName the name of the document
 * @param index        the character index from the start of the document
 * @param line         the line number
 * @param column       the column number
 * @param lineContent  the text of the line that holds the position
 */
class IndexedLocation(resourceName: String, index: Long, val line: Long, column: Long, lineContent: String) extends Location {

  /**
   * For example `payload.json (line: 2, column: 5)` followed by the line and a caret under the column.
   */
  override def locationString: String = {
    val header = s"$resourceName (line: $line, column: $column)"
    if (lineContent.isEmpty) {
      header
    } else {
      header + "\n" + lineContent + "\n" + (" " * Math.max(0, (column - 1).toInt)) + "^"
    }
  }
}

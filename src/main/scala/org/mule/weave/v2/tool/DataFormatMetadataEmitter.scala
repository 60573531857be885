/*
 * Builds a JSON-style array describing each data format that DataFormatManager.modules returns:
 * its name, accepted MIME types, and reader and writer options. main builds one object per format.
 * It renders each option through emitModuleOption, which relies on emitValue to quote and escape
 * values. The finished text is printed, or written to the file named by the first argument.
 */
package org.mule.weave.v2.tool

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.DataFormatManager
import org.mule.weave.v2.module.option.ModuleOption

object DataFormatMetadataEmitter {

  /**
   * Returns the builder itself rather than a String, so callers interpolate it; every field except
   * the last, possibleValue, ends with a comma.
   */
  def emitModuleOption(option: ModuleOption) : StringBuilder = {
    val moduleOption = new StringBuilder
      moduleOption.append("{\n")
      moduleOption.append(" "+emitValue("name")+": " + emitValue(option.name) + ", \n")
      moduleOption.append(" "+emitValue("description")+": " + emitValue(option.description) + ", \n")
      moduleOption.append(" "+emitValue("type")+": " + emitValue(option.dataType) + ",\n")
      moduleOption.append(" "+emitValue("defaultValue")+": " + emitValue(option.defaultValue) + ",\n")
      // Possible values go through emitValue, so strings come out quoted while booleans and
      // numbers stay bare, e.g. [1,"a"].
      moduleOption.append(" \"possibleValue\": ").append("[")
        .append(option.possibleValues.map(v => emitValue(v)).mkString(",")).append("]\n")
      moduleOption.append("}")
  }

  private def emitValue(v : Any) : String = {
    if(v == null) {
      "null"
    } else {
      // Booleans and numbers are emitted bare; anything else becomes an escaped quoted string, so
      // a"b becomes "a\"b".
      v match {
        case boolean: Boolean => s"$boolean"
        case n : Number      => s"$n"
        case i : Int         => s"$i"
        case l : Long        => s"$l"
        // Backslashes are escaped first; otherwise the backslashes added for quotes, newlines,
        // carriage returns and tabs would be doubled again.
        case _               => "\""+v.toString.replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n").replace("\r","\\r").replace("\t","\\t")+"\""
      }
    }
  }

  def main(args: Array[String]): Unit = {
    val modules = DataFormatManager.modules(EvaluationContext())
    val result = new StringBuilder
    result.append("[")
    result.append(
      modules.map { dataFormat =>
        val builder = new StringBuilder
        builder.append("{\n")
        builder.append(" "+emitValue("name")+":" + emitValue(dataFormat.name) + ",\n")
        // MIME types are quoted directly with toString rather than through emitValue.
        builder.append(" \"mimeTypes\": [").append(dataFormat.acceptedMimeTypes.map(mimeType => "\"" + mimeType.toString + "\"").mkString(",")).append("],\n")
        builder.append(" \"readerOptions\": [\n").append(dataFormat.readerOptions.values.map(o => s"${emitModuleOption(o)}").mkString(",\n")).append("],\n")
        builder.append("  \"writerOptions\":[\n").append(dataFormat.writerOptions.values.map(o => s"${emitModuleOption(o)}").mkString(",\n")).append("]\n")
        builder.append("}\n")
      }.mkString(",\n")
    )
    result.append("]")
    // With no arguments the output goes to standard output; otherwise only the first argument is
    // used, as the output path.
    if(args.length == 0) {
      // scalastyle:off
      print(result)
    } else {
      val writer: BufferedWriter = new BufferedWriter(new FileWriter(new File(args(0))))
      try {
        writer.write(result.toString())
      }finally {
        writer.close()
      }
    }
  }

}

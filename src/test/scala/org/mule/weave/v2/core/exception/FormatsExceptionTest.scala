package org.mule.weave.v2.core.exception

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.io.IoStreamsTest
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.structure.{Namespace, QualifiedName}
import org.mule.weave.v2.model.types.{BinaryType, NumberType, StringType}
import org.mule.weave.v2.model.values.FunctionParameter
import org.mule.weave.v2.parser.location.{IndexedLocation, LocationCapable, UnknownLocation}

class FormatsExceptionTest {

  @Test def everyErrorCarriesLocationAndMessage(): Unit = {
    implicit val ctx: EvaluationContext = IoStreamsTest.ctx("workingdirectory.max_output_buffer_size" -> "64")
    val loc = new IndexedLocation("in.json", 4, 1, 5, "")
    val lc = new LocationCapable { override def location() = loc }
    val params = Seq(FunctionParameter("a", StringType, None), FunctionParameter("b", StringType, None))
    val cases: Seq[(ExecutionException, String)] = Seq(
      new InvalidBase64ContentException(loc, " bad ") -> "Unable to transform String to Base 64 Binary. Reason : ` bad `",
      new InvalidNumberRangeException(loc, 5, Some(0), None) -> "Number 5 is out of valid range. Min Value: 0 ",
      new InvalidOptionException(loc, "x", Some(Seq("a", "b"))) -> "Option `x` is not valid. Valid options are: `a`, `b`",
      new InvalidOptionTypeException(loc, "x", StringType, NumberType) -> "Option `x` expects 'Number' but was 'String'",
      new InvalidOptionValueException(loc, "x", Some(Seq())) -> "Value for `x` is not valid. Valid values are: ",
      InvalidParameterException("p", "bad", loc) -> "Invalid value for parameter: p. Reason:\n\tbad",
      new InvalidUrlEncodingException(loc, "%zz") -> "Invalid Encoded URL format: %zz",
      new InvalidUrlException(loc, "u") -> "Invalid url `u`.",
      new KeyNotFoundException(lc, QualifiedName("id", Some(Namespace("ns0", "urn:x")))) -> "There is no key named 'ns0#id'",
      new MissingRequiredSettingException("port", "Int", loc) -> "Missing required Int setting `port`.",
      new MultipleKeysFoundException(loc, QualifiedName("a", None)) -> "There is more than one key named 'a'",
      new NoAttributesDefinedException(loc) -> "No attributes defined.",
      new NoNamespaceDefinedException(loc) -> "No namespace defined.",
      new NoSchemaDefinedException(loc) -> "No schema defined.",
      new NotEnoughArgumentsException(loc, 1, params) -> "Not enough arguments (1) for function with parameters (a, b).",
      new TooManyArgumentsException(loc, 3, params) -> "Too many arguments (3) for function with parameters (a, b).",
      new OutputFileSizeExceeded(loc, ctx.serviceManager.settingsService) -> "Error trying to write a file bigger than configured size of: 64 bytes",
      new PowOverflowException(loc, "2", "9999", "too big") -> "Unable to resolve 2 ^ 9999. Reason: too big.",
      new ReadProtocolException("u", "gone", loc) -> "Exception while trying to access content at `u`. Caused by: gone",
      new SchemaNotFoundException(loc, "a/b") -> "Schema could not be found at a/b.",
      new StrictSelectionOverNullSelection(lc) -> "Strict selection over null value.",
      new UnknownAlgorithmException(loc, "md9") -> "Algorithm not available. Reason : `md9`",
      new UnsupportedBasePropertyException(loc, StringType, BinaryType, "32") -> "Cannot coerce String to Binary because the specified base '32' is not valid (options are 64 or 16).",
      new UserException(loc, "mine") -> "mine",
      new WeaveIllegalArgumentException("arg", loc) -> "arg",
      new InvalidNumberFormatException(loc, "1x", "#.0") -> "Cannot coerce String (`1x`) to Number using format `#.0`.",
      new InvalidNumberException(loc, "1x") -> "Unable to coerce `1x` as Number.",
      new InvalidLocationException(loc, "classpath://x") -> "Unable to find resource `classpath://x`."
    )
    cases.foreach({ case (e, message) =>
      assertSame(loc, e.location(), e.getClass.getName)
      assertEquals(message, e.getMessage)
    })
    assertSame(UnknownLocation, new MissingOptionException("o").location())
    assertEquals("'o' configuration property is missing.", new MissingOptionException("o").getMessage)
    val source = new InvalidDataSourceForMimeType("application/java", Integer.valueOf(1))
    assertSame(UnknownLocation, source.location())
    assertEquals("Unable to read a `java.lang.Integer` as `application/java`.", source.getMessage)
  }
}

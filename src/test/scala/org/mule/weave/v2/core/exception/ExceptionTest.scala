/*
 * Checks that asking a source provider for the bytes of a plain Java Integer fails with
 * InvalidDataSourceForMimeType, carrying UnknownLocation and a message naming the class and the
 * Java mime type.
 */
package org.mule.weave.v2.core.exception

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.module.reader.SourceProvider
import org.mule.weave.v2.parser.location.UnknownLocation

class ExceptionTest {

  @Test def aJavaObjectCannotBeReadAsBytes(): Unit = {
    implicit val ctx: EvaluationContext = EvaluationContext()
    val e = assertThrows(classOf[InvalidDataSourceForMimeType], () => SourceProvider(Integer.valueOf(1)).asInputStream)
    assertSame(UnknownLocation, e.location())
    assertEquals("Unable to read a `java.lang.Integer` as `application/java`.", e.getMessage)
  }
}

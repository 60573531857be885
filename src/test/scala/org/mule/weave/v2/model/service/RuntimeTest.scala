/*
 * Checks the runtime services. These are the stdout, java.util.logging, composite and in-memory
 * loggers and their levels; once-per-kind and debounced message logging; and privilege checks by
 * the banned-permissions security manager, both global and local. Also covered are resolving
 * classpath and file URLs, the CPU limit applied to checks and regex work, the scheduler pool, and
 * the math service's pow and multiply. Settings come from the settings helper, which turns
 * key/value pairs into properties for a simple settings service.
 */
package org.mule.weave.v2.model.service

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.regex.Pattern

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.api.tooling.message.Message
import org.mule.weave.v2.core.exception.CpuLimitExceededException
import org.mule.weave.v2.core.exception.InvalidLocationException
import org.mule.weave.v2.core.exception.InvalidUrlException
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.ServiceManager
import org.mule.weave.v2.model.values.Value
import org.mule.weave.v2.model.values.math.Number
import org.mule.weave.v2.parser.location.LocationCapable
import org.mule.weave.v2.parser.location.UnknownLocation

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer
import scala.io.Source

class RuntimeTest {

  private val noArgs = Array.empty[Value[_]]
  /**
   * A location source that always gives the unknown location, passed where a call needs one.
   */
  private val here: LocationCapable = () => UnknownLocation

  /**
   * Later pairs with the same key overwrite earlier ones, as Properties.setProperty replaces the
   * value.
   */
  private def settings(props: (String, String)*): SettingsService = {
    val properties = new Properties()
    props.foreach(p => properties.setProperty(p._1, p._2))
    SimpleSettingsService(properties)
  }

  @Test def loggersLogAtTheirLevels(): Unit = {
    val out = new ByteArrayOutputStream()
    val err = new ByteArrayOutputStream()
    val systemErr = System.err
    // System.err is swapped for a buffer and restored in finally so that later tests print to the
    // real stream again; stdout is captured with Console.withOut.
    System.setErr(new PrintStream(err, true))
    try Console.withOut(out) {
      StdOutputLoggingService.logInfo("i")
      StdOutputLoggingService.logDebug("d")
      StdOutputLoggingService.logWarn("w")
    } finally System.setErr(systemErr)
    // Info reaches stdout and warn reaches stderr, while the debug line shows up on neither.
    assertEquals("i", out.toString.trim)
    assertEquals("w", err.toString.trim)

    val levels = ListBuffer[Level]()
    // The default logging service writes to the java.util.logging logger named after its class. A
    // handler attached there records debug as FINE and error as SEVERE.
    val jul = Logger.getLogger(DefaultLoggingService.getClass.getName)
    val handler = new Handler {
      override def publish(record: LogRecord): Unit = levels += record.getLevel
      override def flush(): Unit = {}
      override def close(): Unit = {}
    }
    jul.addHandler(handler)
    try {
      DefaultLoggingService.logDebug("d")
      DefaultLoggingService.logError("e")
    } finally jul.removeHandler(handler)
    assertEquals(Seq(Level.FINE, Level.SEVERE), levels)

    val memory = new InMemoryLoggingService
    // Info and warn reach the in-memory logger, debug does not, and the composite reports debug as
    // disabled.
    val composite = new CompositeLoggingService(Seq(memory, NullLoggingService))
    composite.logInfo("a")
    composite.logDebug("b")
    composite.logWarn("c")
    assertFalse(NullLoggingService.isInfoEnabled())
    assertFalse(composite.isDebugEnabled())
    assertEquals(Seq("INFO: a", "WARN: c"), memory.logs.map(_.toString))
  }

  @Test def messagesAreLoggedOncePerKindWithinTheWindow(): Unit = {
    val memory = new InMemoryLoggingService
    // This context routes the message logging service's output into the in-memory logger.
    implicit val ctx: EvaluationContext = EvaluationContext(ServiceManager(memory, Map[Class[_], Any]()))
    val service = ctx.serviceManager.messageLoggingService
    // The second warn of the same kind is dropped, and so is the second debounced error inside the
    // window.
    service.logWarnOnce(Message("services-once", "first"))
    service.logWarnOnce(Message("services-once", "second"))
    service.logErrorDebounce(Message("services-debounce", "x"))
    service.logErrorDebounce(Message("services-debounce", "y"))
    // A second context whose settings give a debounce duration of 1. Passed explicitly, it lets
    // both info messages, 20 ms apart, be logged.
    val short = EvaluationContext(ServiceManager(memory, Map[Class[_], Any](classOf[SettingsService] -> settings("com.garletia.dw.messageLogging.debounceDuration" -> "1"))))
    service.logInfoDebounce(Message("services-short", "s1"))(short)
    Thread.sleep(20)
    service.logInfoDebounce(Message("services-short", "s2"))(short)
    assertEquals(Seq("WARN: first", "ERROR: x", "INFO: s1", "INFO: s2"), memory.logs.map(_.toString))
  }

  @Test def privilegesAreGrantedOrRefused(): Unit = {
    // Both privileges have root access as their parent. Banning read refuses read, but write still
    // runs and returns the block's value 1.
    val read = WeaveRuntimePrivilege("fs::Read", Some(WeaveRuntimePrivilege.ROOT_ACCESS))
    val write = WeaveRuntimePrivilege("fs::Write", Some(WeaveRuntimePrivilege.ROOT_ACCESS))
    val noRead = new BannedPermissionsSecurityManager(Array(read))
    assertEquals(1, noRead.executeWith(write, noArgs, UnknownLocation)(1))
    assertThrows(classOf[SecurityPrivilegeViolation], () => noRead.executeWith(read, noArgs, UnknownLocation)(1))
    // Banning root access also refuses write, whose parent is root access.
    assertFalse(new BannedPermissionsSecurityManager(Array(WeaveRuntimePrivilege.ROOT_ACCESS)).supports(write, noArgs))
    // The global manager bans only write, so read passes. Once a local manager banning read is
    // set, read and write are both refused. A privilege with another name and no parent still
    // passes.
    val sm = ServiceManager(Map[Class[_], Any](classOf[SecurityManagerService] -> new BannedPermissionsSecurityManager(Array(write))))
    assertTrue(sm.securityManager.supports(read, noArgs))
    sm.setLocalSecurityManager(noRead)
    assertFalse(sm.securityManager.supports(read, noArgs))
    assertFalse(sm.securityManager.supports(write, noArgs))
    assertTrue(sm.securityManager.supports(WeaveRuntimePrivilege("other"), noArgs))
  }

  @Test def urlsResolveToTheirContent(): Unit = {
    implicit val ctx: EvaluationContext = EvaluationContext()
    val resolver = ctx.serviceManager.resourceResolver
    // Resolves the URL, reads the content as UTF-8 and trims it.
    def read(url: String): String = Source.fromInputStream(resolver.resolveResource(url, here, UTF_8).asInputStream, "UTF-8").mkString.trim
    assertEquals("hello services", read("classpath://services-resource.txt"))
    val file = File.createTempFile("services", ".txt")
    try {
      Files.write(file.toPath, "from a file".getBytes(UTF_8))
      assertEquals("from a file", read(file.toURI.toURL.toString))
    } finally file.delete()
    // A missing classpath resource and text that is not a URL raise different exceptions.
    assertThrows(classOf[InvalidLocationException], () => resolver.resolveResource("classpath://services-missing.txt", here, UTF_8))
    assertThrows(classOf[InvalidUrlException], () => resolver.resolveResource("no url", here, UTF_8))
  }

  @Test def cpuLimitStopsWorkPastTheLimit(): Unit = {
    val cpu = new DefaultCpuLimitService()
    implicit val ctx: EvaluationContext = EvaluationContext(ServiceManager(Map[Class[_], Any](classOf[CpuLimitService] -> cpu)))
    val pattern = Pattern.compile("a*b")
    val text = "a" * 5000
    // Before any session starts, a check passes.
    cpu.check(UnknownLocation)
    cpu.sessionStarted(60000)
    // Inside a session started with 60000, a check given 120000 as its second argument exceeds the
    // limit.
    assertThrows(classOf[CpuLimitExceededException], () => cpu.check(UnknownLocation, 120000))
    // With time left, "a*b" runs over 5000 'a' chars and returns false, since the text has no 'b'.
    assertFalse(new CpuLimitedPatternService().matcher(pattern, text, here).matches())
    // A session of 1 followed by a 5 ms sleep makes both the plain check and the regex match
    // exceed the limit.
    cpu.sessionStarted(1)
    Thread.sleep(5)
    assertThrows(classOf[CpuLimitExceededException], () => cpu.check(UnknownLocation))
    assertThrows(classOf[CpuLimitExceededException], () => new CpuLimitedPatternService().matcher(pattern, text, here).matches())
    cpu.sessionEnded()
    // After the session ends, splitting on "b" works and yields one piece, because the text has no
    // 'b'.
    assertEquals(1, new CpuLimitedPatternService().split(Pattern.compile("b"), text, here).length)
  }

  @Test def schedulerRunsTasksOnItsPool(): Unit = {
    // The pool size is set to 2 through settings. Three tasks each count the latch down, and the
    // test waits up to 5 seconds for all three.
    val scheduler = TaskSchedulerService(settings("com.garletia.dw.scheduler.size" -> "2"))
    val latch = new CountDownLatch(3)
    val threads = ConcurrentHashMap.newKeySet[String]()
    try {
      (1 to 3).foreach(_ => scheduler.execute(() => {
        threads.add(Thread.currentThread().getName)
        latch.countDown()
      }))
      assertTrue(latch.await(5, TimeUnit.SECONDS))
    } finally scheduler.dispose()
    // Every task ran on a thread named "data-weave", so the set of names holds one entry.
    assertEquals(Set("data-weave"), threads.asScala.toSet)
  }

  @Test def mathRaisesAndMultiplies(): Unit = {
    val math = EvaluationContext().serviceManager.mathService()
    // Integer, fractional-base and fractional-exponent cases: 4^2.5 = 32, and 4^-2.5 = 1/32 =
    // 0.03125.
    assertEquals(BigDecimal(1024), math.pow(Number(2), Number(10)).toBigDecimal)
    assertEquals(BigDecimal("0.001"), math.pow(Number(BigDecimal("0.1")), Number(3)).toBigDecimal)
    assertEquals(BigDecimal(32), math.pow(Number(4), Number(BigDecimal("2.5"))).toBigDecimal)
    assertEquals(BigDecimal("0.03125"), math.pow(Number(4), Number(BigDecimal("-2.5"))).toBigDecimal)
    // A negative integer exponent gives 2^-2 = 0.25, compared as a Number rather than a
    // BigDecimal.
    assertEquals(Number(0.25), math.pow(Number(2), Number(-2)))
    assertEquals(Number(6.25), math.pow(Number(2.5), Number(2)))
    // An exponent one past MathHelper.MAX_EXPONENT raises ArithmeticException.
    assertThrows(classOf[ArithmeticException], () => math.pow(Number(2), Number(MathHelper.MAX_EXPONENT + 1)))
    assertEquals(BigDecimal("7.5"), math.multiply(Number(3), Number(BigDecimal("2.5"))).toBigDecimal)
  }
}

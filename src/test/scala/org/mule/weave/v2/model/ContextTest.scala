/*
 * Checks how the service manager picks each service, and that a registration listed in a
 * ServiceLoader services file supplies a service when loaded in an isolated class loader. Also
 * checks that an evaluation context keeps its closeables open while an execution is running, that
 * a child context reuses its parent's services, and that the dump-on-error context turns the
 * dumper on. ProbeRegistration is the class that the loader test names in its services file.
 */
package org.mule.weave.v2.model

import java.io.ByteArrayOutputStream
import java.net.URLClassLoader
import java.nio.file.Files
import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.model.service._
import org.mule.weave.v2.model.values.NumberValue
import org.mule.weave.v2.module.json.JsonDataFormat

/**
 * Offers a CPU-limited pattern service under the pattern service type; the loader test expects
 * that class back from the isolated manager.
 */
class ProbeRegistration extends ServiceRegistration[PatternService] {
  override def service: Class[PatternService] = classOf[PatternService]
  override def implementation: PatternService = new CpuLimitedPatternService
}

class ContextTest {

  @Test def lookupIsProviderSlotThenCustomThenDefault(): Unit = {
    val inMap = new DefaultCpuLimitService()
    val inSlot = new DefaultCpuLimitService()
    val pattern = new CpuLimitedPatternService
    // The map holds one CPU limit service and the overridden slot returns another, so the
    // assertions show that the slot wins. The pattern slot returns None, so the map entry is used
    // for patterns.
    val provider = new UserDefinedServicesProvider(Map(classOf[CpuLimitService] -> inMap, classOf[PatternService] -> pattern)) {
      override def cpuLimitService: Option[CpuLimitService] = Some(inSlot)
      override def patternService: Option[PatternService] = None
    }
    val sm = ServiceManager(provider)
    assertSame(inSlot, sm.cpuLimitService)
    assertSame(pattern, sm.patternService)
    // No source offers an environment service, so the default object comes back.
    assertSame(DefaultEnvironmentService, sm.environmentService)
    // When only a map is given, its entry is used.
    assertSame(inMap, ServiceManager(Map[Class[_], Any](classOf[CpuLimitService] -> inMap)).cpuLimitService)
  }

  @Test def registrationFoundThroughServiceLoaderGivesTheService(): Unit = {
    // A loader of its own gives fresh runtime singletons that see only this registration.
    val dir = Files.createTempDirectory("services")
    val file = dir.resolve("META-INF/services/" + classOf[ServiceRegistration[_]].getName)
    Files.createDirectories(file.getParent)
    Files.write(file, classOf[ProbeRegistration].getName.getBytes("UTF-8"))
    // The loader sees the code locations of the service manager, the registration and the Scala
    // library, plus the temp directory holding the services file.
    val urls = Seq(classOf[ServiceManager], classOf[ProbeRegistration], classOf[Option[_]])
      .map(_.getProtectionDomain.getCodeSource.getLocation) :+ dir.toUri.toURL
    // Its parent is the system loader's parent, so these classes are loaded anew instead of being
    // shared with the test.
    val loader = new URLClassLoader(urls.toArray, ClassLoader.getSystemClassLoader.getParent)
    try {
      // Reflection is needed because ServiceManager in the new loader is a different class from
      // the one the test sees. apply() is called with no arguments.
      val sm = loader.loadClass(classOf[ServiceManager].getName).getMethod("apply").invoke(null)
      def service(name: String) = sm.getClass.getMethod(name).invoke(sm).getClass.getName
      assertEquals(classOf[CpuLimitedPatternService].getName, service("patternService"))
      assertEquals(DefaultEnvironmentService.getClass.getName, service("environmentService"))
    } finally {
      loader.close()
      // Deletes the file, then its two parent folders, then the temp directory. The order matters
      // because a folder can only be deleted once it is empty.
      Seq(file, file.getParent, file.getParent.getParent, dir).foreach(Files.delete)
    }
  }

  @Test def resourcesCloseOnlyAfterEveryExecutionCloses(): Unit = {
    val closed = new AtomicInteger()
    val ctx = EvaluationContext(ServiceManager())
    ctx.registerCloseable(new AutoCloseable {
      override def close(): Unit = closed.incrementAndGet()
    })
    // Because an async execution is open, the first close leaves the closeable alone; only the
    // second close runs it, exactly once.
    ctx.newAsyncExecution()
    ctx.close()
    assertEquals(0, closed.get())
    ctx.close()
    assertEquals(1, closed.get())
  }

  @Test def childContextSharesParentServices(): Unit = {
    val parent = EvaluationContext(ServiceManager())
    val out = new ByteArrayOutputStream()
    val writer = new JsonDataFormat().writer(Some(out))(parent)
    writer.write(NumberValue(1))(parent)
    // The number is written through a writer bound to the parent, and the output is checked only
    // after the child context closes.
    val child = new ChildEvaluationContext(writer, parent)
    assertSame(parent.serviceManager, child.serviceManager)
    child.close()
    assertEquals("1", out.toString)
  }

  @Test def dumpOnErrorCtxTurnsDumpingOn(): Unit = {
    // Settings built from empty properties leave dumping off.
    assertFalse(SimpleSettingsService(new Properties()).dumper().enabled)
    assertTrue(EvaluationContext.dumpOnErrorCtx().serviceManager.settingsService.dumper().enabled)
  }
}

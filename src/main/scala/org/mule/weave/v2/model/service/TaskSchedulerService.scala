/*
 * Runs tasks on a fixed pool of threads named data-weave, sized by the scheduler settings; each
 * task runs with the context class loader captured on the thread that built the service.
 */
package org.mule.weave.v2.model.service

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

trait TaskSchedulerService {

  def execute(runnable: Runnable): Unit

  def dispose(): Unit
}

object TaskSchedulerService {
  def apply(settingsService: SettingsService): TaskSchedulerService = {
    val service: ExecutorService = Executors.newFixedThreadPool(settingsService.scheduler.poolSize, (r: Runnable) => new Thread(r, "data-weave"))
    new DefaultTaskSchedulerService(service, Thread.currentThread().getContextClassLoader)
  }
}

class DefaultTaskSchedulerService(threadPoolExecutor: ExecutorService, classLoader: ClassLoader) extends TaskSchedulerService {

  override def execute(runnable: Runnable): Unit = {
    threadPoolExecutor.execute(() => {
      Thread.currentThread().setContextClassLoader(classLoader)
      try {
        runnable.run()
      } finally {
        // Cleared after each task so pooled threads hold no loader between tasks, even when the
        // task throws.
        Thread.currentThread().setContextClassLoader(null)
      }
    })
  }

  override def dispose(): Unit = {
    threadPoolExecutor.shutdown()
  }
}

/*
 * Runs each task on the given executor with a fixed context class loader installed, and shuts the
 * executor down on dispose.
 */
package org.mule.weave.v2.model.service

import java.util.concurrent.ExecutorService

class DefaultTaskSchedulerService(threadPoolExecutor: ExecutorService, classLoader: ClassLoader) extends TaskSchedulerService {

  override def execute(runnable: Runnable): Unit = {
    threadPoolExecutor.execute(() => {
      Thread.currentThread().setContextClassLoader(classLoader)
      try {
        runnable.run()
      } finally {
        // Cleared in finally so a pooled thread never keeps this loader after the task, even when
        // the task throws.
        Thread.currentThread().setContextClassLoader(null)
      }
    })
  }

  override def dispose(): Unit = {
    threadPoolExecutor.shutdown()
  }
}

package org.mule.weave.v2.core.io

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.logging.Level
import java.util.logging.Logger

/**
  * Temp buffer files: where they live, how they are named and how they are deleted.
  */
object FileHelper {

  private val LOGGER = Logger.getLogger(FileHelper.getClass.getName)

  /**
    * The system temp directory (java.io.tmpdir).
    */
  lazy val tmpDir: File = new File(System.getProperty("java.io.tmpdir"))

  /**
    * One daemon thread deletes files in the background, so it never keeps the JVM alive.
    */
  private lazy val deleter: ExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory {
    override def newThread(r: Runnable): Thread = {
      val thread = new Thread(r, "dw-buffer-file-deleter")
      thread.setDaemon(true)
      thread
    }
  })

  /**
    * Creates a new empty file `dw-buffer-<classifier>-<unique>.tmp` in the temp directory.
    */
  def createBufferFile(classifier: String): File = {
    tmpDir.mkdirs()
    File.createTempFile("dw-buffer-" + classifier + "-", ".tmp", tmpDir)
  }

  /**
    * Deletes the file on the background thread.
    */
  def deleteAsync(file: File): Unit = {
    deleter.submit(new Runnable {
      override def run(): Unit = {
        if (file.exists() && !file.delete()) {
          LOGGER.log(Level.WARNING, s"Unable to delete tmp file: ${file.getAbsolutePath}.")
        }
      }
    })
  }
}

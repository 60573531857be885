package org.mule.weave.v2.core.util

/**
  * Facts about the running JVM.
  */
object JVMUtil {

  /**
    * Java releases by their major version number.
    */
  object JavaVersion extends Enumeration {
    val JAVA_17: Value = Value(17)
  }

  /**
    * The major version of the running JVM: "1.8" gives 8 and "17" gives 17.
    */
  lazy val currentMajorVersion: Int = majorVersion(System.getProperty("java.specification.version", "1.8"))

  def majorVersion(specificationVersion: String): Int = {
    val version = specificationVersion.stripPrefix("1.")
    version.takeWhile(_.isDigit).toInt
  }

  def isJavaVersionAtLeast(version: JavaVersion.Value): Boolean = currentMajorVersion >= version.id
}

package org.mule.weave.v2.utils

/**
  * A language version such as 2.5. Versions compare by their numbers, so 2.10 is after 2.9.
  */
case class DataWeaveVersion(major: Int, minor: Int) extends Ordered[DataWeaveVersion] {

  override def compare(that: DataWeaveVersion): Int = {
    val byMajor = major.compare(that.major)
    if (byMajor != 0) byMajor else minor.compare(that.minor)
  }

  override def toString: String = s"$major.$minor"
}

object DataWeaveVersion {

  /**
    * The version of this runtime.
    */
  val CURRENT: DataWeaveVersion = DataWeaveVersion(2, 11)

  def apply(): DataWeaveVersion = CURRENT

  /**
    * Parses "2.5" or "2.5.0"; a patch part is ignored. Text that is not a version throws
    * IllegalArgumentException.
    */
  def apply(version: String): DataWeaveVersion = {
    val parts = version.trim.split('.')
    try {
      DataWeaveVersion(parts(0).toInt, if (parts.length > 1) parts(1).toInt else 0)
    } catch {
      case _: NumberFormatException => throw new IllegalArgumentException(s"Invalid language version: `$version`")
    }
  }
}

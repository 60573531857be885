package org.mule.weave.v2.model.service

/**
  * Converts Java types into DW Objects. If the conversion can be done then it returns Some otherwise
  * it returns None.
  *
  */
trait JavaValueConverterService {

  def convert(value: Any): Option[Any]

}

object NoOpJavaValueConverterService extends JavaValueConverterService {

  /**
   * Always None, so no Java value is ever converted here.
   */
  override def convert(obj: Any): Option[Any] = None

}

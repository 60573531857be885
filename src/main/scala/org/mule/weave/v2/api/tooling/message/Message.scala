package org.mule.weave.v2.api.tooling.message

/**
  * A message for the user. Messages of the same kind are the same message for the purpose of not
  * repeating it.
  */
trait Message {

  /**
   * The kind, for example a warning code.
   */
  def getKind: String

  /**
   * The text shown to the user.
   */
  def getMessage: String
}

object Message {

  def apply(kind: String, message: String): Message = DefaultMessage(kind, message)

  private case class DefaultMessage(kind: String, message: String) extends Message {
    override def getKind: String = kind

    override def getMessage: String = message
  }
}

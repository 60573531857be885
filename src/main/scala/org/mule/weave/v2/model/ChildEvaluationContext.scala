package org.mule.weave.v2.model

import org.mule.weave.v2.module.writer.Writer

/**
  * This context is for evaluate at the time of the call. It only keeps as reference the Writer
  * that it needs to close and delegates the ServiceManager to the parent
  *
  * @param wr     The writer. It could be just a dummy implementation if there will be no output produced but
  *               it could not be null
  * @param parent The parent context
  */
class ChildEvaluationContext(wr: Writer, parent: EvaluationContext) extends EvaluationContext {

  // Registered at construction so the writer gets closed along with this context; it must never be
  // null.
  registerCloseable(wr)

  /**
   * Always read from the parent, so child contexts share its services.
   */
  override def serviceManager: ServiceManager = parent.serviceManager

}

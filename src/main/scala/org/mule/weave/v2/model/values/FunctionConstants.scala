/*
 * Single shared limit, equal to the thirteen values WeaveFunction13.call accepts.
 */
package org.mule.weave.v2.model.values

object FunctionConstants {

  /**
    * Maximum number of parameters a function may declare
    */
  val MAX_PARAMS = 13

}

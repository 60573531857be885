package org.mule.weave.v2.model.service

import org.mule.weave.v2.utils.DataWeaveVersion

/**
 * Language Level service. Provides the DataWeave version that is being
 * consumed.
 */
object DefaultLanguageLevelService extends LanguageLevelService {

  /**
   * Created on first use and then shared by every caller of this object.
   */
  private lazy val _version: DataWeaveVersion = DataWeaveVersion()

  /**
   * Retrieves the DataWeave version that is being consumed.
   * @return the DataWeave version.
   */
  override def get(): DataWeaveVersion = _version

}

/**
 * Reports the version given at construction rather than the runtime's own version.
 */
case class WeaveLanguageLevelService(dwVersion: DataWeaveVersion) extends LanguageLevelService {

  /**
   * Retrieves the DataWeave version that is being consumed.
   * @return the DataWeave version.
   */
  override def get(): DataWeaveVersion = dwVersion

}

trait LanguageLevelService {

  /**
   * Retrieves the DataWeave version that is being consumed.
   * @return the DataWeave version.
   */
  def get(): DataWeaveVersion

}

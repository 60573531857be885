package org.mule.weave.v2.model.service

import org.mule.weave.v2.utils.DataWeaveVersion

/**
  * Gives the language level a component is written for, when it sets one.
  */
trait ComponentLanguageLevelService {

  def languageLevel(componentId: String): Option[DataWeaveVersion]

}

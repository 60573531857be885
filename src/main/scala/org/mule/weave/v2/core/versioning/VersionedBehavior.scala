package org.mule.weave.v2.core.versioning

import org.mule.weave.v2.model.service.LanguageLevelService
import org.mule.weave.v2.utils.DataWeaveVersion

/**
  * A behaviour fixed by the language level: it is `default` from the effective version on and the
  * opposite before it. It can not be set.
  */
class VersionedBehavior(default: Boolean,
                        languageLevelService: LanguageLevelService,
                        effectiveSinceVersion: DataWeaveVersion,
                        workItem: Option[String],
                        description: String) {

  def get(): Boolean = {
    if (languageLevelService.get() >= effectiveSinceVersion) default else !default
  }
}

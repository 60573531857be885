/*
 * Mixes into a Reader to fix its settings to EmptySettings, so it accepts no options.
 */
package org.mule.weave.v2.module.reader

import org.mule.weave.v2.module.option.{EmptySettings, Settings}

trait NonConfigurableReader extends Reader {
  val settings: Settings = EmptySettings
}

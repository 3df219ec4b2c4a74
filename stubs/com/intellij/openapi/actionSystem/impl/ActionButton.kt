// Stand-in for the host platform: toolbar button keys.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.util.Key

object ActionButton {
  val CUSTOM_HELP_TOOLTIP = Key.create<HelpTooltip>("CUSTOM_HELP_TOOLTIP")
}

// Stand-in for the host platform: the keys of toolbar buttons.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.util.Key

object ActionButton {
  /** What a toolbar button shows instead of the action's description. */
  val CUSTOM_HELP_TOOLTIP = Key.create<HelpTooltip>("CUSTOM_HELP_TOOLTIP")
}

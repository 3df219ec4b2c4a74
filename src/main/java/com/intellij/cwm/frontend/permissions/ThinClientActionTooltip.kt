package com.intellij.cwm.frontend.permissions

import com.intellij.ide.HelpTooltip

/**
 * Tooltip that the permission decorator installs; its title tells a stale tooltip from a current one.
 */
class ThinClientActionTooltip(val title: String?, shortcut: String?) : HelpTooltip() {
  /**
   * The title is also kept in the title property, which is what the decorator compares.
   */
  init {
    setTitle(title)
    setShortcut(shortcut)
  }
}

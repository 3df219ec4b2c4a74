// Stand-in for the host platform: the icon set, each icon a blank.
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object AllIcons {
  // distinct instances, since callers compare icons by identity
  object CodeWithMe {
    private fun blank(): Icon = EmptyIcon.create(16)
    val CwmAccess = blank()
    val CwmPermissions = blank()
    val CwmIconModificator = blank()
    val CwmIconModificatorMenu = blank()
    val CwmKick = blank()
    val CwmLogoToolbar = blank()
    val CwmVerified = blank()
    val CwmFollow = blank()
    val CwmJumpTo = blank()
  }
}

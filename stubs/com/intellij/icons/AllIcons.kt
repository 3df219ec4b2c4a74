// Stand-in for the host platform: the icon set, without its art: each icon is a blank of its size.
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object AllIcons {
  // distinct instances, since callers compare icons by identity
  object CodeWithMe {
    val CwmAccess: Icon = EmptyIcon.create(16)
    val CwmPermissions: Icon = EmptyIcon.create(16)
    val CwmIconModificator: Icon = EmptyIcon.create(16)
    val CwmIconModificatorMenu: Icon = EmptyIcon.create(16)
    val CwmKick: Icon = EmptyIcon.create(16)
    val CwmLogoToolbar: Icon = EmptyIcon.create(16)
    val CwmVerified: Icon = EmptyIcon.create(16)
    val CwmFollow: Icon = EmptyIcon.create(16)
    val CwmJumpTo: Icon = EmptyIcon.create(16)
  }
}

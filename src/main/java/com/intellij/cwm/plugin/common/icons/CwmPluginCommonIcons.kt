package com.intellij.cwm.plugin.common.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object CwmPluginCommonIcons {
  /** A blank 64 px placeholder: the product art does not ship with this module. */
  @JvmField
  val CodeWithMeProduct_64: Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    // Both sides report 64, so layouts reserve the full size even though nothing is painted.
    override fun getIconWidth() = 64
    override fun getIconHeight() = 64
  }
}

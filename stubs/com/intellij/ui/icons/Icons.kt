// Stand-in for the host platform: icon variants.
package com.intellij.ui.icons

import javax.swing.Icon

fun interface IconReplacer {
  fun replaceIcon(icon: Icon?): Icon
}

interface MenuBarIconProvider {
  fun getMenuBarIcon(isDark: Boolean): Icon
}

fun Icon.getMenuBarIcon(isDark: Boolean): Icon = (this as? MenuBarIconProvider)?.getMenuBarIcon(isDark) ?: this

// Stand-in for the host platform: icon variants (dark, disabled).
package com.intellij.openapi.util

import com.intellij.ui.LayeredIcon
import javax.swing.Icon
import javax.swing.UIManager

object IconLoader {
  /** The stand-in's icons have no dark variants; a layered icon makes one of its layers'. */
  fun getDarkIcon(icon: Icon, dark: Boolean): Icon = (icon as? LayeredIcon)?.getDarkIcon(dark) ?: icon

  fun isGoodSize(icon: Icon) = icon.iconWidth > 0 && icon.iconHeight > 0

  /** The look and feel greys image icons; others (the stand-in's blanks) stay. */
  fun getDisabledIcon(icon: Icon): Icon = UIManager.getLookAndFeel().getDisabledIcon(null, icon) ?: icon
}

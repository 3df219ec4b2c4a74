/*
 * Builds icons with the permissions overlay layered on top of the original icon, and keeps that
 * overlay when the platform derives replaced, dark or menu-bar variants. Each variant is rebuilt
 * from layer 0, the original icon, keeping the place. Dark and menu-bar variants pass their dark
 * flag on to choose a matching overlay.
 */
package com.intellij.cwm.frontend.permissions

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.LayeredIcon
import com.intellij.ui.icons.IconReplacer
import com.intellij.ui.icons.MenuBarIconProvider
import com.intellij.ui.icons.getMenuBarIcon
import com.intellij.ui.mac.MacMenuSettings
import com.intellij.ui.mac.foundation.NSDefaults

import javax.swing.Icon

/**
 * LayeredIcon that draws the permissions modificator over the original icon.
 */
internal class IconWithModificator(
  originalIcon: Icon,
  private val place: String? = null,
  private val isModificatorDark: Boolean? = null
) : LayeredIcon(originalIcon, getModificator(place, isModificatorDark)), MenuBarIconProvider {

  override fun replaceBy(replacer: IconReplacer): LayeredIcon {
    // Unlike the other two variants, a replacement keeps the existing isModificatorDark rather
    // than taking a new flag.
    return IconWithModificator(replacer.replaceIcon(allLayers[0]), place, isModificatorDark)
  }

  override fun getDarkIcon(isDark: Boolean): Icon {
    return IconWithModificator(IconLoader.getDarkIcon(allLayers[0]!!, isDark), place, isDark)
  }

  override fun getMenuBarIcon(isDark: Boolean): Icon {
    return IconWithModificator(allLayers[0]!!.getMenuBarIcon(isDark), place, isDark)
  }

  companion object {
    private fun getModificator(place: String?, isDark: Boolean?): Icon {
      // In the native macOS main menu, the overlay's menu-bar variant is used. Its darkness comes
      // from the explicit flag, or from the system's current menu-bar setting when the flag is
      // null.
      if (MacMenuSettings.isSystemMenu && place == "MainMenu") {
        return AllIcons.CodeWithMe.CwmIconModificatorMenu.getMenuBarIcon(isDark ?: NSDefaults.isDarkMenuBar())
      }

      // With no dark flag, the overlay is used exactly as loaded.
      return if (isDark != null) {
        IconLoader.getDarkIcon(AllIcons.CodeWithMe.CwmIconModificator, isDark)
      }
      else {
        AllIcons.CodeWithMe.CwmIconModificator
      }
    }
  }
}

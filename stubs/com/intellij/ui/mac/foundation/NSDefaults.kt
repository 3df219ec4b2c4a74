// Stand-in for the host platform: macOS defaults (off).
package com.intellij.ui.mac.foundation

object NSDefaults {
  fun isDarkMenuBar() = false
}

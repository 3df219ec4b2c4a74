// Stand-in for the host platform: macOS system defaults, which are off elsewhere.
package com.intellij.ui.mac.foundation

object NSDefaults {
  fun isDarkMenuBar() = false
}

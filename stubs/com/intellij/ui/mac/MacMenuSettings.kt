// Stand-in for the host platform: macOS menu settings (off).
package com.intellij.ui.mac

object MacMenuSettings {
  val isSystemMenu = false
}

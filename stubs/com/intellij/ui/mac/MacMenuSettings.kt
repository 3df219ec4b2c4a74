// Stand-in for the host platform: macOS menu settings, which are off elsewhere.
package com.intellij.ui.mac

object MacMenuSettings {
  val isSystemMenu = false
}

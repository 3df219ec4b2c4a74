// Stand-in for the host platform: keymap texts.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.AnAction

object KeymapUtil {
  /** The stand-in binds no shortcuts, so no action has shortcut text. */
  fun getFirstKeyboardShortcutText(action: AnAction) = ""
}

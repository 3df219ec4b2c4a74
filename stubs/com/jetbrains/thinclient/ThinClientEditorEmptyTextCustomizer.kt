// Stand-in for the host platform: the text an empty editor area shows.
package com.jetbrains.thinclient

import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.JComponent

interface ThinClientEditorEmptyTextCustomizer {
  /** The text for the editor area [splitters], or null for none. */
  fun getWorkspaceMessage(splitters: JComponent): String?

  fun isApplicable(): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<ThinClientEditorEmptyTextCustomizer>("com.intellij.editorEmptyTextCustomizer")
  }
}

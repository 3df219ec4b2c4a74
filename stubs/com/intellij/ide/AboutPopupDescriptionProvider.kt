// Stand-in for the host platform: extra lines for the About dialog.
package com.intellij.ide

import com.intellij.openapi.extensions.ExtensionPointName

interface AboutPopupDescriptionProvider {
  /** A line for the About dialog, or null for none. */
  fun getDescription(): String?

  companion object {
    val EP_NAME = ExtensionPointName<AboutPopupDescriptionProvider>("com.intellij.aboutPopupDescriptionProvider")
  }
}

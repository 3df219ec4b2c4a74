// Stand-in for the host platform: appearance settings and their change events.
package com.intellij.ide.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

object UISettings {
  /** Whether the main windows show their toolbar; they follow it on [fireUISettingsChanged]. */
  var showMainToolbar = true

  fun getInstance() = this

  fun fireUISettingsChanged() =
    ApplicationManager.getApplication().messageBus.syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this)
}

/** Published on the application's message bus. */
fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: UISettings)

  companion object {
    val TOPIC = Topic("UI settings", UISettingsListener::class.java)
  }
}

// Stand-in for the host platform: appearance settings.
package com.intellij.ide.ui

import com.intellij.util.application
import com.intellij.util.messages.Topic

object UISettings {
  /** The main windows follow it on [fireUISettingsChanged]. */
  var showMainToolbar = true

  fun getInstance() = this

  fun fireUISettingsChanged() = application.messageBus.syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this)
}

/** Published on the application's message bus. */
fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: UISettings)

  companion object {
    val TOPIC = Topic("UI settings", UISettingsListener::class.java)
  }
}

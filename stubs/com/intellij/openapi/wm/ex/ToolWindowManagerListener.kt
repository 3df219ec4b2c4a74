// Stand-in for the host platform: tool window events.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic

/** Published on the project's message bus by [ToolWindowManager]. */
interface ToolWindowManagerListener {
  fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {}

  fun toolWindowUnregistered(id: String, toolWindow: ToolWindow) {}

  companion object {
    val TOPIC = Topic("tool window events", ToolWindowManagerListener::class.java)
  }
}

// Stand-in for the host platform: host tool windows and client locations.
package com.jetbrains.thinclient.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.rd.ide.model.ToolWindowLocation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.services.IdeBackend

class FrontendToolWindowHost(private val project: Project) {
  private val model get() = IdeBackend.getInstance(project).toolWindowModel

  fun getModel(toolWindow: ToolWindow) = model.toolWindows[toolWindow.id]

  /** The client's location, the present one first, null when it leaves. */
  fun adviceClientLocation(lifetime: Lifetime, clientId: String, handler: (ToolWindowLocation?) -> Unit) =
    model.activeClients.advise(lifetime) { if (it.key == clientId) handler(it.newValueOpt) }

  fun getActiveClients(toolWindowId: String, contentName: String?) =
    model.activeClients.filter { it.value == ToolWindowLocation(toolWindowId, contentName) }.map { ClientId(it.key) }

  companion object {
    fun getInstance(project: Project) = FrontendToolWindowHost(project)
  }
}

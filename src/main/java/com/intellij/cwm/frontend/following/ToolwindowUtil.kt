/*
 * Keeps a tool window's selected tab in step with the followed lead user. While a lead is set, it
 * watches that user's client location. When the location points into the given tool window, it
 * selects the tab whose provider-derived name matches the location's content name. If no tab
 * matches, whenMissing receives the lead's lifetime and model.
 */
package com.intellij.cwm.frontend.following

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolWindowContentTabNameProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.toolWindow.FrontendToolWindowHost

fun followContentsWhenFollowing(project: Project, toolWindowId: String, lifetime: Lifetime, whenMissing: (Lifetime, RdUserModel) -> Unit) {
  val userManager = UserManager.getInstance(project)
  userManager.lead.view(lifetime) { lt, lead ->
    if (lead == null) return@view

    FrontendToolWindowHost.getInstance(project).adviceClientLocation(lt, lead.userId.clientIdValue) { location ->
      if (location != null && location.toolWindowId == toolWindowId) {
        // Stops quietly if no tool window with this id is registered.
        val toolWindow = (ToolWindowManager.getInstance(project).getToolWindow(toolWindowId) ?: return@adviceClientLocation)
        val contentName = location.contentName

        val matchingContent = toolWindow.contentManager.contents.firstOrNull {
          ToolWindowContentTabNameProvider.getContentName(project, toolWindowId, it) == contentName
        }
        if (matchingContent == null) {
          whenMissing(lt, lead)
        } else {
          toolWindow.contentManager.setSelectedContent(matchingContent)
        }
      }
    }
  }
}

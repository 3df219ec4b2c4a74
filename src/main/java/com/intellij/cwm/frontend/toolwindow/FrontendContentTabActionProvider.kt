/*
 * Supplies the users to show for a tool window content tab on the frontend. It resolves the tab's
 * name from the project, tool window id and content, then asks the project's
 * FrontendToolWindowHost service which clients are active for that tool window id and tab name.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.tabection.CWMContentTabActionProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolWindowContentTabNameProvider
import com.jetbrains.thinclient.toolWindow.FrontendToolWindowHost

class FrontendContentTabActionProvider : CWMContentTabActionProvider() {
    override fun getUsersFor(project: Project, toolWindowId: String, content: Content): List<ClientId> {
        val contentTabName = ToolWindowContentTabNameProvider.getContentName(project, toolWindowId, content)
        val frontendToolWindowHost = project.service<FrontendToolWindowHost>()
        return frontendToolWindowHost.getActiveClients(toolWindowId, contentTabName)
    }
}

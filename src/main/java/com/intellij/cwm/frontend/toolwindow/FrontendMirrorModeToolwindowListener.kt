/*
 * Runs only on guest processes and attaches a mirror-mode tracker to each newly registered tool
 * window that FrontendToolWindowHost has a model for.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.thinclient.toolWindow.FrontendToolWindowHost

@Suppress("UnstableApiUsage")
internal class FrontendMirrorModeToolwindowListener(private val project: Project) : ToolWindowManagerListener {
    override fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {
        if (!FrontendProcessInfo.isGuest()) return
        ids.forEach { id ->
            val toolWindow = toolWindowManager.getToolWindow(id) ?: return@forEach
            // A window without a model is skipped; later ids in this batch still get a tracker.
            val model = FrontendToolWindowHost.getInstance(project).getModel(toolWindow) ?: return@forEach
            // The tracker is not stored anywhere; its subscription is bound to a lifetime made
            // from the tool window's disposable, so it ends when that window is disposed.
            FrontendToolwindowMirrorModeTracker(project, id, model, toolWindow.disposable.createLifetime())
        }
    }
}

/*
 * Keeps a tool window's notification in step with its model's shared-access flag. The constructor
 * subscribes to isSharedAccess for the given lifetime and also schedules one update through
 * invokeLater. Each update looks the window up by id and passes the current flag to
 * updateWindowNotification.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.cwm.plugin.common.toolWindow.ToolwindowMirrorModeTracker
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.ide.model.BeIdeaToolWindow
import com.jetbrains.rd.util.lifetime.Lifetime

@Suppress("UnstableApiUsage")
internal class FrontendToolwindowMirrorModeTracker(
    project: Project,
    val toolWindowId: String,
    val toolWindowModel: BeIdeaToolWindow,
    lifetime: Lifetime
) : ToolwindowMirrorModeTracker(project) {
    init {
        toolWindowModel.isSharedAccess.view(lifetime) { _, _ ->
            updateMirroredWindows()
        }
        invokeLater {
            updateMirroredWindows()
        }
    }

    override fun updateMirroredWindows() {
        // If the project is disposed or the id is no longer registered, nothing changes.
        if (project.isDisposed) return
        val window = ToolWindowManager.getInstance(project).getToolWindow(toolWindowId) ?: return
        // An unset flag is treated as not shared.
        val isSharedAccess = toolWindowModel.isSharedAccess.valueOrNull ?: false

        updateWindowNotification(window, isSharedAccess)
    }
}

/*
 * At project startup on guest processes only, registers the Code With Me tool window from the
 * factory's task and hides it at once.
 */
package com.intellij.cwm.frontend.toolwindow

import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.frontend.split.FrontendProcessInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThinClientCodeWithMeToolWindowStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        if (!FrontendProcessInfo.isGuest()) return
        // Registration and hide share one EDT block, so the hide applies to the window just
        // returned.
        withContext(Dispatchers.EDT) {
            val toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(CodeWithMeToolWindowFactory.toolWindowTask)
            // Keep the tool window hidden right after registration
            toolWindow.hide()
        }
    }
}

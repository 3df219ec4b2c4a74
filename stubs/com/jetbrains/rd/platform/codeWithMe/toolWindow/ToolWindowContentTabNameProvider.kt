// Stand-in for the host platform: tool window tab names.
package com.jetbrains.rd.platform.codeWithMe.toolWindow

import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content

object ToolWindowContentTabNameProvider {
  fun getContentName(project: Project, toolWindowId: String, content: Content): String? = content.displayName
}

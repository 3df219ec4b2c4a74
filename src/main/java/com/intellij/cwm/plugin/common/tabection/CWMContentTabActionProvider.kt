/*
 * Abstract hook: a subclass reports which clients belong to a content tab of a given tool window.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content

abstract class CWMContentTabActionProvider {
  abstract fun getUsersFor(project: Project, toolWindowId: String, content: Content): List<ClientId>
}

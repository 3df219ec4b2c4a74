/*
 * Builds the placeholder text shown in an empty editor on a guest. It names the host user of the
 * project that owns the given editor splitters.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.getHost
import com.intellij.ide.impl.ProjectUtil
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.thinclient.ThinClientEditorEmptyTextCustomizer
import javax.swing.JComponent

class CWMEditorEmptyTextCustomizer : ThinClientEditorEmptyTextCustomizer {
  override fun getWorkspaceMessage(splitters: JComponent): String? {
    val project = ProjectUtil.getProjectForComponent(splitters) ?: return null
    if (project.isDisposed) {
      return null
    }

    // Falls back to the literal "host" when no host name is available, so the message always
    // receives an argument.
    return CodeWithMeFrontendBundle.message("editor.empty.text", getHost(UserManager.getInstance(project))?.name ?: "host")
  }

  override fun isApplicable(): Boolean = FrontendProcessInfo.isGuest()
}

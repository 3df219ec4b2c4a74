// Stand-in for the host platform: host IDE project models.
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.toolWindowModel
import com.jetbrains.rdclient.client.*

class IdeBackend(private val project: Project) {
  val toolWindowModel get() = project.getFrontendProjectSession().getProtocolModel().toolWindowModel

  companion object {
    fun getInstance(project: Project) = IdeBackend(project)
  }
}

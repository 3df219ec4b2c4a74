// Stand-in for the host platform: opening and closing projects.
package com.intellij.openapi.project.ex

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer

class ProjectManagerEx : ProjectManager() {
  fun openProject(name: String) = Project(name).also {
    projects += it
    it.componentLifetime.onTermination { projects -= it }
  }

  /**
   * Always true in this stub; the platform's closeAndDispose returns false when closing is
   * cancelled.
   */
  fun closeAndDispose(project: Project) = true.also { Disposer.dispose(project) }

  fun forceCloseProject(project: Project) = closeAndDispose(project)

  companion object {
    fun getInstanceEx() = service<ProjectManagerEx>()
  }
}

// Stand-in for the host platform: projects.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A class that holds only a name in this stub; in the IntelliJ Platform, Project is an interface.
 */
class Project internal constructor(val name: String) : ComponentManager()

interface DumbAware

open class ProjectManager internal constructor() {
  internal val projects = CopyOnWriteArrayList<Project>()
  val openProjects get() = projects.toTypedArray()

  companion object {
    fun getInstance(): ProjectManager = ProjectManagerEx.getInstanceEx()
  }
}

// Stand-in for the host platform: shared names and ids.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.ProjectId

object RdConstants {
  val notAllowedNameCharactersRegex = Regex("""[\p{Cntrl}<>&"'/\\]""")
}

fun ProjectId.toProject() = ProjectManager.getInstance().openProjects.firstOrNull { it.name == value }

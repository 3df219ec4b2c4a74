// Stand-in for the host platform: names and ids shared with the remote host.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.ProjectId

object RdConstants {
  /** What a user or project name may not show: markup, quotes, path separators, control characters. */
  val notAllowedNameCharactersRegex = Regex("""[\p{Cntrl}<>&"'/\\]""")
}

fun ProjectId.toProject(): Project? = ProjectManager.getInstance().openProjects.firstOrNull { it.name == value }

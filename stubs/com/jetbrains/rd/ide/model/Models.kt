// Stand-in for the host platform: IDE protocol models.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.protocol.Solution
import com.jetbrains.rd.util.reactive.*

open class HighlighterModel(val layer: Int, val start: Int, val end: Int)

class DocumentModel(val text: String) {
  val highlighters = ViewableList<HighlighterModel>()
}

data class RdCodeWithMeProject(val hostUserName: String, val projectName: String)

data class ProjectId(val value: String)

data class HostModalityEntry(val message: String)

class HostModalityStateModel {
  val hostUnderModality = Property<HostModalityEntry?>(null)
}

class CwmActiveClientsModel {
  /** Client id to the id of the document it is active in. */
  val activeClients = ViewableMap<String, String>()
}

fun Solution.getCwmActiveClientsModel() = getOrCreateExtension(CwmActiveClientsModel::class.java)

class BeIdeaToolWindow {
  val isSharedAccess = OptProperty<Boolean>()
}

data class ToolWindowLocation(val toolWindowId: String, val contentName: String?)

class ToolWindowModel {
  val toolWindows = ViewableMap<String, BeIdeaToolWindow>()
  /** Client id to the tab it is in. */
  val activeClients = ViewableMap<String, ToolWindowLocation>()
}

val Solution.toolWindowModel get() = getOrCreateExtension(ToolWindowModel::class.java)

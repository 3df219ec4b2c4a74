// Stand-in for the host platform: notifications, per project and app-wide.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.util.reactive.ViewableList
import javax.swing.Icon

enum class NotificationType { INFORMATION }

/** [notify] and [expire] change the list on the Swing thread. */
class Notification(groupId: String, val title: String, val content: String, type: NotificationType) {
  var icon: Icon? = null
  val actions = ArrayList<AnAction>()
  private var isExpired = false
  var displayId: String? = null
    private set
  private var list: ViewableList<Notification>? = null

  fun setDisplayId(id: String) = apply { displayId = id }

  fun addAction(action: AnAction) = apply { actions += action }

  fun notify(project: Project?) {
    list = Notifications.of(project).also { UIUtil.invokeLaterIfNeeded { if (!isExpired) it.add(this) } }
  }

  fun expire() {
    isExpired = true
    list?.let { UIUtil.invokeLaterIfNeeded { it.remove(this) } }
  }
}

object Notifications {
  private val key = Key.create<ViewableList<Notification>>("notifications")

  /** The project's list, or the app-wide one for no project. */
  fun of(project: Project?): ViewableList<Notification> =
    (project ?: ApplicationManager.getApplication()).cached(key) { ViewableList<Notification>() }
}

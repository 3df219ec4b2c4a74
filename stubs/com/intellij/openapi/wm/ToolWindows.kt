// Stand-in for the host platform: tool windows, their manager and the window manager.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentManager
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import javax.swing.JFrame
import javax.swing.JPanel

enum class ToolWindowAnchor { BOTTOM }

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

class RegisterToolWindowTask(
  val id: String,
  val anchor: ToolWindowAnchor = ToolWindowAnchor.BOTTOM,
  val contentFactory: ToolWindowFactory? = null,
  val icon: Icon? = null,
  val stripeTitle: String? = null,
)

class ToolWindow internal constructor(val id: String, val project: Project, val icon: Icon?, val stripeTitle: String) {
  internal val visible = Property(false)
  val isVisible: Boolean get() = visible.value

  /** The contents' tabs in the center; others may put a banner to the north. */
  val component = JPanel(BorderLayout())
  val contentManager = ContentManager().also { component.add(it.tabs) }

  /** Disposed when the tool window is unregistered or its project closes. */
  val disposable = Disposer.newDisposable()

  fun show() = visible.set(true)

  fun hide() = visible.set(false)
}

class ToolWindowManager private constructor(private val project: Project) {
  internal val windows = ViewableMap<String, ToolWindow>()

  init {
    project.lifetime.onTermination { windows.values.toList().forEach { Disposer.dispose(it.disposable) } }
  }

  val toolWindowIds: Array<String> get() = windows.keys.toTypedArray()

  private val publisher get() = project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC)

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    val window = ToolWindow(task.id, project, task.icon, task.stripeTitle ?: task.id)
    task.contentFactory?.createToolWindowContent(project, window)
    windows[task.id] = window
    publisher.toolWindowsRegistered(listOf(task.id), this)
    return window
  }

  fun unregisterToolWindow(id: String) {
    val window = windows.remove(id) ?: return
    Disposer.dispose(window.disposable)
    publisher.toolWindowUnregistered(id, window)
  }

  companion object {
    private val KEY = Key.create<ToolWindowManager>("ToolWindowManager")

    fun getInstance(project: Project): ToolWindowManager = synchronized(project) {
      project.getUserData(KEY) ?: ToolWindowManager(project).also { project.putUserData(KEY, it) }
    }
  }
}

interface IdeFrame {
  val project: Project?
}

object WindowManager {
  private val frames = ConcurrentHashMap<Project, JFrame>()

  fun getInstance() = this

  fun getFrame(project: Project): JFrame? = frames[project]

  /** Opens the project's main window (on the Swing thread); it closes when the project's lifetime ends. */
  fun openFrame(project: Project): JFrame = frames[project] ?: ProjectFrame(project).also {
    frames[project] = it
    project.lifetime.onTermination { frames.remove(project) }
    it.isVisible = true
  }
}

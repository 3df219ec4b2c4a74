// Stand-in for the host platform: tool windows and the window manager.
package com.intellij.openapi.wm

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.content.ContentManager
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.*

enum class ToolWindowAnchor { BOTTOM }

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

/**
 * The anchor is ignored here: this stub has only BOTTOM, and the frame puts every tool window
 * below the editors. The platform also has LEFT, RIGHT and TOP.
 */
class RegisterToolWindowTask(
  val id: String,
  anchor: ToolWindowAnchor = ToolWindowAnchor.BOTTOM,
  val contentFactory: ToolWindowFactory? = null,
  val icon: Icon? = null,
  val stripeTitle: String? = null,
)

class ToolWindow internal constructor(val id: String, val project: Project, val icon: Icon?, val stripeTitle: String) {
  internal val visible = Property(false)
  val isVisible get() = visible.value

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

  private val publisher get() = project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC)

  fun getToolWindow(id: String) = windows[id]

  fun registerToolWindow(task: RegisterToolWindowTask) = ToolWindow(task.id, project, task.icon, task.stripeTitle ?: task.id).also {
    task.contentFactory?.createToolWindowContent(project, it)
    windows[task.id] = it
    publisher.toolWindowsRegistered(listOf(task.id), this)
  }

  fun unregisterToolWindow(id: String) {
    val window = windows.remove(id) ?: return
    Disposer.dispose(window.disposable)
    publisher.toolWindowUnregistered(id, window)
  }

  companion object {
    fun getInstance(project: Project) = project.service<ToolWindowManager>()
  }
}

/**
 * The platform's IdeFrame has more members, such as its status bar; this stub keeps only the
 * project.
 */
interface IdeFrame {
  val project: Project?
}

object WindowManager {
  private val frames = ConcurrentHashMap<Project, JFrame>()

  fun getInstance() = this

  fun getFrame(project: Project): JFrame? = frames[project]

  /** On the Swing thread; the window closes when the project ends. */
  fun openFrame(project: Project): JFrame = frames[project] ?: ProjectFrame(project).also {
    frames[project] = it
    project.lifetime.onTermination { frames.remove(project) }
    it.isVisible = true
  }
}

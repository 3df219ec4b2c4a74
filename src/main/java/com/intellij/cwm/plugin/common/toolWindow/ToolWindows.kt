/*
 * Registers the plugin's bottom tool window, tracks per project whether it is registered, and
 * marks mirrored tool windows with a shared-access banner. The factory adds no content itself. The
 * manager's registered property starts from the current tool window lookup, then follows
 * registration events from the project's message bus. The tracker keeps a single banner reference
 * and adds it to or removes it from a window's component as shared access changes.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.*
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLabel

/** The plugin's own tool window; it starts empty, the session's features (port forwarding) add their tabs. */
class CodeWithMeToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {}

  companion object {
    const val TOOL_WINDOW_ID = "Session"

    /**
     * Each read builds a fresh task with a new factory.
     */
    val toolWindowTask: RegisterToolWindowTask
      get() = RegisterToolWindowTask(TOOL_WINDOW_ID, ToolWindowAnchor.BOTTOM, CodeWithMeToolWindowFactory(),
                                     AllIcons.CodeWithMe.CwmLogoToolbar, CodeWithMeCommonBundle.message("toolwindow.stripe.title"))
  }
}

class CodeWithMeToolWindowManager(private val project: Project) {
  /**
   * Seeded from a lookup because the window may be registered before this service exists; the
   * listener below only sees later changes.
   */
  private val registered = Property(getToolWindow() != null)

  val toolWindowRegistered: IPropertyView<Boolean> get() = registered

  init {
    // the project's bus goes with the project, and so does this subscription
    project.messageBus.connect().subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {
        if (CodeWithMeToolWindowFactory.TOOL_WINDOW_ID in ids) registered.value = true
      }

      override fun toolWindowUnregistered(id: String, toolWindow: ToolWindow) {
        if (id == CodeWithMeToolWindowFactory.TOOL_WINDOW_ID) registered.value = false
      }
    })
  }

  fun getToolWindow(): ToolWindow? = ToolWindowManager.getInstance(project).getToolWindow(CodeWithMeToolWindowFactory.TOOL_WINDOW_ID)

  companion object {
    fun getInstance(project: Project): CodeWithMeToolWindowManager = project.service()
  }
}

/** Marks a mirrored tool window with a banner while the host shares access to it. */
abstract class ToolwindowMirrorModeTracker(val project: Project) {
  private var banner: JComponent? = null

  abstract fun updateMirroredWindows()

  fun updateWindowNotification(window: ToolWindow, isSharedAccess: Boolean) {
    // Nothing changes when the wanted state matches the banner's presence. For example, shared
    // access with a banner already shown returns here, so no second label is added.
    if (isSharedAccess == (banner != null)) return
    val component = window.component
    banner?.let(component::remove)
    banner = if (!isSharedAccess) null else JLabel(CodeWithMeCommonBundle.message("toolwindow.shared.access.banner")).also {
      it.border = BorderFactory.createEmptyBorder(4, 8, 4, 8)
      component.add(it, BorderLayout.NORTH)
    }
    component.revalidate()
    component.repaint()
  }
}

// Stand-in for the host platform: the application.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.util.messages.Topic
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager as focus
import java.awt.Window
import java.beans.PropertyChangeListener
import javax.swing.SwingUtilities
import kotlin.coroutines.EmptyCoroutineContext

class Application internal constructor() : ComponentManager() {
  val lifetime: Lifetime get() = componentLifetime

  @Volatile
  var isActive = focus().activeWindow != null
    private set

  init {
    // checked later, so going from one of its windows to another is not leaving the app
    val listener = PropertyChangeListener { invokeLater(::activeWindowChanged) }
    focus().addPropertyChangeListener("activeWindow", listener)
    lifetime.onTermination { focus().removePropertyChangeListener("activeWindow", listener) }
  }

  private fun activeWindowChanged() {
    val window = focus().activeWindow
    if (!isActive && window is IdeFrame && !isDisposed)
      messageBus.syncPublisher(ApplicationActivationListener.TOPIC).applicationActivated(window)
    isActive = window != null
  }

  fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)

  // the process goes on
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    // force, exitConfirmed and restart are ignored here, so nothing asks for confirmation and
    // nothing restarts, unlike the platform.
    getService(ProjectManagerEx::class.java)!!.openProjects.forEach(Disposer::dispose)
    Disposer.dispose(this)
    UIUtil.invokeLaterIfNeeded { Window.getWindows().forEach(Window::dispose) }
  }
}

object ApplicationManager {
  private var application: Application? = null

  /** After an exit, a new app. */
  @Synchronized
  fun getApplication() = application?.takeUnless { it.isDisposed } ?: Application().also { application = it }
}

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)

val Dispatchers.EDT get() = Dispatchers.Swing

object ModalityState {
  fun any() = this
}

/** Modality is not tracked: work runs under any dialog. */
fun ModalityState.asContextElement() = EmptyCoroutineContext

/**
 * Only applicationActivated is declared here, while the platform's listener also has
 * applicationDeactivated.
 */
interface ApplicationActivationListener {
  fun applicationActivated(ideFrame: IdeFrame)

  companion object {
    val TOPIC = Topic("application activation", ApplicationActivationListener::class.java)
  }
}

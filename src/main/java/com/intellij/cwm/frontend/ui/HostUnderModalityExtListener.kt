/*
 * Reacts to the host reporting that it is stuck in a modal state by showing, after a one-second
 * debounce, a modal message on the client. The message appears only while the application is
 * active and the frontend session is connected. When the host's entry lifetime or the connection
 * ends, the open message is closed. After each dismissal while the host is still blocked, a yes/no
 * prompt offers to disconnect, which closes the project and exits the application; choosing to
 * wait shows the message again.
 */
package com.intellij.cwm.frontend.ui

import com.intellij.openapi.application.ApplicationActivationListener
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.messages.MessageDialog
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.Alarm
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.HostModalityStateModel
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.client.isConnected
import com.jetbrains.rdclient.protocol.showProtocolBasedDialog
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.frontendAppSession
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JRootPane
import kotlin.time.Duration.Companion.seconds

private val logger = Logger.getInstance(HostUnderModalityExtListener::class.java)

class HostUnderModalityExtListener : SolutionExtListener<HostModalityStateModel> {

  // One second, converted to an Int of 1000 ms as Alarm.addRequest expects.
  private val delayMs = 1.seconds.inWholeMilliseconds.toInt()

  // True while showDialogAndCheck has a message dialog open; only read and written on the UI
  // thread. It keeps a second connection or activation callback from stacking another dialog.
  private var showing = false

  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: HostModalityStateModel) {
    // The alarm runs on the Swing thread and is disposed with the extension lifetime. Each new
    // non-null entry cancels the pending request and schedules a fresh one, so several changes
    // within one second lead to a single attempt, for the latest entry.
    val alarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, lifetime.createNestedDisposable())
    model.hostUnderModality.viewNotNull(lifetime) { lt, hostUnderModalityEntry ->
      alarm.cancelAllRequests()
      alarm.addRequest({
                         showDialogIfAppActive(lt, session.project, hostUnderModalityEntry.message)
                       }, delayMs)
    }
  }

  // Shows at once if the IDE is active; otherwise it waits for an activation event. The
  // subscription is bound to the entry lifetime, so it stops once the host leaves that modal
  // state.
  private fun showDialogIfAppActive(lifetime: Lifetime, project: Project, @NlsContexts.DialogMessage message: String) {
    // Covers entries that ended during the debounce delay.
    if (lifetime.isNotAlive) return
    if (application.isActive) {
      showModalDialog(lifetime, project, message)
    }
    else {
      application.messageBus.connect(lifetime.createNestedDisposable())
        .subscribe(ApplicationActivationListener.TOPIC, object : ApplicationActivationListener {
          override fun applicationActivated(ideFrame: IdeFrame) {
            showModalDialog(lifetime, project, message)
          }
        })
    }
  }

  private fun showModalDialog(lifetime: Lifetime, project: Project, @NlsContexts.DialogMessage message: String) {
    // Nothing is shown if the project has no frame.
    val frame = WindowManager.getInstance().getFrame(project) ?: return
    frame.rootPane?.let {
      // Each time isConnected turns true, the dialog is queued on the UI thread. It gets a
      // lifetime that ends when the connection drops or the entry ends.
      frontendAppSession.isConnected().view(lifetime) { connectedValueLifetime: Lifetime, value: Boolean ->
        if (!value) return@view
        application.invokeLater {
          showDialogAndCheck(connectedValueLifetime, project, message, it)
        }
      }
    }
  }

  private fun showDialogAndCheck(lifetime: Lifetime, project: Project, @NlsContexts.DialogMessage message: String, rootPane: JRootPane) {
    // Re-checked because invokeLater may run after the lifetime has already ended.
    if (lifetime.isNotAlive) return
    if (showing) return
    val dialogReference = AtomicReference<MessageDialog?>(null)
    // Registered once for the whole call. It closes whichever dialog is current when the lifetime
    // ends, and does so on the UI thread.
    lifetime.onTermination {
      dialogReference.get()?.let { messageDialog ->
        if (messageDialog.isShowing) {
          if (logger.isDebugEnabled) logger.debug("Client Modality. Close dialog: ${messageDialog.title}")
          UIUtil.invokeLaterIfNeeded {
            messageDialog.close(DialogWrapper.CANCEL_EXIT_CODE)
          }
        }
      }
    }
    var continueShowing = true
    while (lifetime.isAlive && continueShowing) {
      // A fresh dialog is made on every pass and stored in dialogReference, so the termination
      // handler always targets the one on screen.
      val dialog = MessageDialog(project, message, PlatformSplitBundle.message("product.name"), emptyArray(), -1, null, false).apply {
        isModal = true
      }
      dialogReference.set(dialog)
      // guards against re-entering while a dialog is already shown
      if (!showing) {
        showing = true
        try {
          showProtocolBasedDialog(dialog)
          // A lifetime that ended by now means the host left the modal state or the connection
          // dropped, so the loop ends without the prompt.
          if (lifetime.isNotAlive) {
            continueShowing = false
          }
          else {
            val yes = MessageDialogBuilder
              .yesNo(PlatformSplitBundle.message("product.name"), PlatformFrontendSplitBundle.message("message.disconnect.from.host"))
              .yesText(PlatformFrontendSplitBundle.message("message.disconnect.from.host.disconnect"))
              .noText(PlatformFrontendSplitBundle.message("message.disconnect.from.host.wait"))
              .ask(rootPane)
            // Tries a normal close first and force-closes if that is refused. The application
            // exit, forced and without restart, is queued on the UI thread afterwards.
            if (yes) {
              val projectManager = ProjectManagerEx.getInstanceEx()
              if (!projectManager.closeAndDispose(project)) {
                projectManager.forceCloseProject(project)
              }
              application.invokeLater {
                application.exit(true, true, false)
              }
            }
          }
        }
        finally {
          // Reset in finally so an exception from either dialog cannot block later attempts.
          showing = false
        }
      }
    }
  }
}

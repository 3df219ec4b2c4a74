/*
 * Checks the guest's session notices: free-session time warnings, the content and close callbacks
 * of each guest dialog, and the one-time notice when the main toolbar is hidden. titles empties
 * the Swing queue before it reads the project's notifications, so any notice already posted is
 * counted.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.frontend.notifications.GuestNotifications as G
import com.intellij.ide.ui.UISettings
import com.intellij.notification.Notifications
import com.jetbrains.codeWithMe.model.CWMSessionStatus.*
import com.jetbrains.codeWithMe.model.cwmSessionModel
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.*
import javax.swing.*

class SessionStatusTest : GuestTestBase() {
  private fun titles() = flush().let { Notifications.of(project).map { it.title } }

  /** A free session warns at 5 minutes left or fewer; a status change restarts the watch. */
  @Test
  fun minutesLeft() {
    val m = host.protocol.cwmSessionModel
    val t = m.freeSessionRemainingTimeMs
    m.status.set(FREE_SESSION)
    t.set(360_000)
    // 360 000 ms is 6 minutes, above the 5-minute threshold, so there is no warning yet.
    start()
    m.status.set(LICENSED_SESSION)
    // Only 4 minutes are left, but a licensed session warns only after the status turns free
    // again.
    t.set(240_000)
    m.status.set(FREE_SESSION)
    m.status.set(UNKNOWN)
    t.set(90_000)
    m.status.set(FREE_SESSION)
    // Exactly two warnings: 240 000 ms reads as "4 minutes" and 90 000 ms as "One minute".
    assertEquals(listOf("4 minutes left in this free session", "One minute left in this free session"), titles())
  }

  /** Guest dialogs: modal, title, header, message (*), button; closing runs onClose. */
  @Test
  fun dialogs() {
    start()
    val p = project
    // Each key joins with "|" the title, the label texts with everything from the first "<"
    // replaced by "*", and the button texts.
    mapOf<String, (() -> Unit) -> Unit>(
      "Session Ended|The free session time is up|*|OK" to { G.showFreeSessionEndedDialog(p, it) },
      "Cannot Join the Session|*|OK" to { G.showGuestLimitReachedDialog(p, it) },
      "Connection Failed|*|OK" to { G.showNoRetriesLeftDialog(p, it) },
      "Session Ended|Your session has ended|*|Close" to { G.showKickedByHostDialog(p, it) },
      "Session Ended|*|Close" to { G.showSessionEndedByHostDialog(null, p, it) },
      "Host Is Leaving|*|Close" to { G.showCwmHostExitingDialog(null, p, it) },
      "Session Not Found|*|OK" to { G.showSessionNotFoundDialog("x", it) },
      "Connection Error|*|OK" to { G.showCwmErrorDialog(null, p, it) },
      "Connection Declined|*|Close" to { G.showCwmConnectionDeclinedDialog(null, p, it) },
    ).forEach { (want, show) ->
      var closed = false
      // Posted, since a modal dialog would block this thread until it closes.
      SwingUtilities.invokeLater { show { closed = true } }
      var d: JDialog? = null
      waitUntil { d = Window.getWindows().find { it.isShowing && it is JDialog } as JDialog?; d != null }
      // Children come before their parent, which fixes the order of the expected texts.
      fun Container.all(): List<Component> = components.flatMap { (it as? Container)?.all().orEmpty() + it }
      val c = d!!.all()
      val texts = c.mapNotNull { (it as? JLabel)?.text?.replace(Regex("<.*"), "*") ?: (it as? JButton)?.text }
      assertEquals(want, (listOf(d!!.title) + texts).joinToString("|"))
      assertTrue(d!!.isModal)
      // Clicking the last button closes the dialog, which must run the onClose callback.
      SwingUtilities.invokeLater((c.last { it is JButton } as JButton)::doClick)
      waitUntil { closed }
    }
  }

  /** Hiding the main toolbar tells a guest once where the session controls are. */
  @Test
  fun closedToolbar() {
    // Each call turns the toolbar off and then back on.
    val hide = { for (on in listOf(false, true)) UISettings.run { showMainToolbar = on; fireUISettingsChanged() } }
    start(com.jetbrains.thinclient.FrontendRole.CONTROLLER)
    hide()
    // A controller gets no notice.
    assertTrue(titles().isEmpty())
    start()
    hide()
    hide()
    // Two hides give a single notice.
    assertEquals(listOf("Shared session"), titles())
  }
}

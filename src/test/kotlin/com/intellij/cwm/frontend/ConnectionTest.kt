/*
 * Drives the guest's connecting window and the host-busy message through real Swing dialogs,
 * reading their labels and buttons and clicking them. While the host withholds acceptance,
 * startClient runs on its own thread so the waiting dialog can be inspected. The busy-message test
 * starts fully and switches the host's modality entry on and off across activation changes and
 * reconnects.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.frontend.ui.CWMConnectionProgressDialog
import com.intellij.cwm.plugin.common.ui.UserInfo
import com.intellij.openapi.application.*
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.rd.ide.model.*
import com.jetbrains.thinclient.startClient
import com.jetbrains.thinclient.ui.DisconnectHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Container
import java.awt.Window
import java.awt.event.WindowEvent
import javax.swing.*
import javax.swing.SwingUtilities.invokeAndWait as edt
import kotlin.concurrent.thread

class ConnectionTest : GuestTestBase() {
  private fun shown() = Window.getWindows().filter { it is JDialog && it.isShowing }
  /**
   * Flattens the component tree. Every Swing component is a Container, so the cast holds.
   */
  private fun Container.all(): List<Any> = components.flatMap { listOf(it) + (it as Container).all() }
  private fun parts() = shown().flatMap { it.all() }
  private fun texts() = parts().mapNotNull { (it as? JLabel)?.text ?: (it as? JButton)?.text }
  /**
   * Posts the click instead of waiting for it, so a button that closes a modal dialog does not
   * block the test thread.
   */
  private fun press(text: String) = invokeLater { parts().filterIsInstance<JButton>().first { it.text == text }.doClick() }

  /** The connecting window: waiting, signed pin, user info; Cancel stops it. */
  @Test
  fun connectionProgress() {
    byteArrayOf(1, -1).copyInto(host.pin)
    // With acceptance withheld, startClient keeps the progress dialog up.
    host.accepted.set(false)
    // A non-null start value makes the final assertNull prove that startClient returned null.
    var session: Any? = 1
    val t = thread { session = startClient(host) }
    // The pin bytes 1 and -1 appear as signed numbers after a bold tag.
    waitUntil { "<b>1 -1 " in texts().joinToString() }
    val d = DialogWrapper.findInstance(shown()[0]) as CWMConnectionProgressDialog
    // The first argument is the guest and the second the host, as the asserted "Guest: Bo" and
    // "Host: Ann" show.
    edt { d.renderUserInfoPanel(UserInfo("Bo", null, null), UserInfo("Ann", "a@b.c", "Acme")) }
    assertTrue(d.window.height >= d.window.preferredSize.height)
    val all = texts().joinToString()
    assertTrue("Waiting" in all && "Host:&nbsp;Ann&nbsp;<icon" in all && "/>&#32;<font color=\"#999999\">a@b.c" in all && "Guest:&nbsp;Bo&nbsp;<icon" in all && "Acme" in all)
    press("Cancel")
    t.join()
    assertNull(session)
  }

  /** The host's modal message after a second or on activation; Wait or Disconnect. */
  @Test
  fun hostUnderModality() {
    start()
    val app = ApplicationManager.getApplication()
    val frame = WindowManager.getInstance().getFrame(project)!!
    val modality = host.solution.getOrCreateExtension(HostModalityStateModel::class.java).hostUnderModality
    fun shows() = waitUntil { texts() == listOf("Busy") }
    fun none() = flush().also { assertTrue(shown().isEmpty()) }
    fun close(answer: String) = shown()[0].let { invokeLater { it.dispatchEvent(WindowEvent(it, WindowEvent.WINDOW_CLOSING)) } }
      .also { waitUntil { answer in texts() }; press(answer) }
    waitUntil { app.isActive }
    edt { frame.isVisible = false }
    waitUntil { !app.isActive }
    modality.set(HostModalityEntry("Busy"))
    Thread.sleep(1500)
    // Even after 1.5 s, no message shows while the application is inactive.
    none()
    edt { frame.isVisible = true }
    // Activating the frame brings the message up.
    shows()
    close("Wait")
    // Wait only closes the window; the message comes back.
    shows()
    close("Disconnect")
    waitUntil { app.isDisposed }
    assertTrue(project.isDisposed)
    val t0 = System.nanoTime()
    start()
    shows()
    // After reconnecting with the modality still set, the message takes more than a second (1e9
    // ns) to appear.
    assertTrue(System.nanoTime() - t0 > 1e9)
    modality.set(null)
    waitUntil { shown().isEmpty() }
    none()
    exitClient()
    start()
    modality.set(HostModalityEntry("Busy"))
    shows()
    DisconnectHelper.disconnect()
    waitUntil { shown().isEmpty() }
  }

  /** close() is no cancel, the guest still connects; unattended, no window; an unknown side renders nothing. */
  @Test
  fun connectionWindowCloses() {
    host.accepted.set(false)
    var t = thread { start() }
    waitUntil { shown().isNotEmpty() }
    val d = DialogWrapper.findInstance(shown()[0]) as CWMConnectionProgressDialog
    val before = texts()
    // A null guest adds no text to the dialog.
    edt { d.renderUserInfoPanel(null, UserInfo("Ann", null, null)) }
    assertEquals(before, texts())
    edt { d.close() }
    assertTrue(shown().isEmpty())
    // close() hides the window without marking the connection cancelled, so the thread finishes
    // once the host accepts.
    assertFalse(runBlocking { d.isCancelled.first() })
    host.accepted.set(true)
    t.join()
    exitClient()
    host.accepted.set(false)
    t = thread { start(unattended = true) }
    // In unattended mode, no window shows within half a second while acceptance is withheld.
    Thread.sleep(500)
    assertTrue(shown().isEmpty())
    host.accepted.set(true)
    t.join()
    assertFalse(project.isDisposed)
  }
}

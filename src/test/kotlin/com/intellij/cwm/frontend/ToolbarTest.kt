package com.intellij.cwm.frontend

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.thinclient.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.Window
import javax.swing.*

private const val UI = "ide.experimental.ui"

class ToolbarTest : GuestTestBase() {
  private fun toolbar(i: Int) = find<JComponent>("MainToolbar").components[i]
  private fun noPopup() = assertTrue(Window.getWindows().none { it is JWindow && it.isShowing })

  /** The Session button lists the users; the new UI adds company and a red Disconnect. */
  @Test
  fun sessionPopup() {
    listOf("Host", "Guest", "Bob").forEach { host.addUser(it) }
    host.protocol.cwmSessionModel.companyName.set("ACME")
    start()
    // setProperty returns the previous value, which is restored in finally.
    val old = System.setProperty(UI, "false")
    try {
      clickOn(toolbar(1))
      assertEquals(listOf("Host", "Follow", "Jump To", "Guest", "Bob", "Follow", "Jump To"), popupTexts())
      // The first cell of Bob's row is Follow.
      clickOn(popupRow("Bob")[0])
      assertEquals(RdUserId("Bob"), host.solution.userModel.follow.value)
      System.setProperty(UI, "true")
      clickOn(toolbar(1))
      // Bob is followed now, so his row offers Stop Following.
      assertEquals(listOf("ACME", "Disconnect", "Host", "Follow", "Jump To", "Guest", "Bob", "Stop Following", "Jump To"),
                   popupTexts())
      clickOn(popupParts().first { (it as? JButton)?.text == "Disconnect" })
    } finally {
      if (old == null) System.clearProperty(UI) else System.setProperty(UI, old)
    }
    assertTrue(session.lifetime.isNotAlive)
    noPopup()
  }

  /** The toolbar's Disconnect ends the session, logs the leave and closes the project and its window. */
  @Test
  fun disconnect() {
    start()
    val frame = WindowManager.getInstance().getFrame(project)!!
    // Toolbar button 2 is Disconnect.
    assertEquals(listOf("session.left project=project"), logsOf { clickOn(toolbar(2)) })
    flush()
    assertTrue(session.lifetime.isNotAlive)
    assertTrue(project.isDisposed)
    assertFalse(frame.isDisplayable)
  }

  /** Project widget: name, host tooltip, logo on guests, enabled in toolbars only, no popup. */
  @Test
  fun projectWidget() {
    // Angle brackets in the host name show as underscores: "A<n>n" becomes "A_n_n".
    session = startClient(RemoteHost("demo", "A<n>n"))!!
    val widget = toolbar(0) as JButton
    assertEquals("demo", widget.text)
    assertEquals("A_n_n's project demo", widget.toolTipText)
    assertSame(AllIcons.CodeWithMe.CwmLogoToolbar, widget.icon)
    // Outside a toolbar the widget is disabled.
    val e = AnActionEvent(Presentation(), "menu", project)
    ActionManager.getInstance().getAction("ThinClientProjectWidget")!!.update(e)
    assertFalse(e.presentation.isEnabled)
    clickOn(widget)
    noPopup()
    exitClient()
    start(FrontendRole.CONTROLLER)
    assertNull((toolbar(0) as JButton).icon)
  }

  private fun aboutLines(): List<String> {
    SwingUtilities.invokeAndWait { find<JMenu>("help").doClick() }
    // invokeLater, since the About dialog is modal.
    SwingUtilities.invokeLater { find<JMenuItem>("about").doClick() }
    waitUntil { Window.getWindows().any { it.name == "aboutDialog" && it.isShowing } }
    var lines = emptyList<String>()
    // read before it closes: a closed option dialog empties itself
    SwingUtilities.invokeAndWait {
      val dialog = find<JDialog>("aboutDialog")
      lines = dialog.allParts().mapNotNull { (it as? JLabel)?.text }
      dialog.isVisible = false
    }
    return lines
  }

  /** Help | About shows the guest note on a guest only. */
  @Test
  fun about() {
    start()
    assertEquals(listOf("Client", "Running as a guest of a collaborative session"), aboutLines())
    exitClient()
    start(FrontendRole.CONTROLLER)
    assertEquals(listOf("Client"), aboutLines())
  }

  /** The empty editor names the host user, else "host"; on guests and project components only. */
  @Test
  fun emptyEditor() {
    start()
    val text = find<JLabel>("emptyEditorText")
    assertEquals("You are in the workspace of host", text.text)
    host.addUser("Host", "H<st>")
    assertEquals("You are in the workspace of H_st_", text.text)
    // A component that is not the project's gets no message.
    assertNull(ThinClientEditorEmptyTextCustomizer.EP_NAME.extensionList.single().getWorkspaceMessage(JPanel()))
    exitClient()
    start(FrontendRole.CONTROLLER)
    // A controller gets empty text.
    assertEquals("", find<JLabel>("emptyEditorText").text)
  }
}

/*
 * Checks how the guest mirrors the host's tool window state: the plugin tool window, the
 * shared-access banner, following the host's selected tab, and which clients are in a tab or
 * active in an editor. A Run tool window model and a Host user are put in the host before each
 * test starts. hostAt moves the host between tool windows and tabs through activeClients, which
 * the frontend reads.
 */
package com.intellij.cwm.frontend

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.frontend.following.followContentsWhenFollowing
import com.intellij.cwm.plugin.common.tabection.CWMContentTabActionProvider
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowManager
import com.intellij.cwm.plugin.common.users.*
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.*
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.ide.model.*
import com.jetbrains.thinclient.FrontendRole
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.SwingUtilities.invokeAndWait

class ToolWindowTest : GuestTestBase() {
  val tw = host.solution.toolWindowModel
  /**
   * Registered when the test is constructed, before start, so the guest creates a Run tool window
   * for it.
   */
  val run = BeIdeaToolWindow().also { tw.toolWindows["Run"] = it }
  fun runTw() = ToolWindowManager.getInstance(project).getToolWindow("Run")!!
  fun content(name: String) = runTw().contentManager.run {
    // The content is added on the Swing thread; only its creation happens on the test thread.
    factory.createContent(JPanel(), name, false).also { invokeAndWait { addContent(it) } }
  }
  /**
   * Fails unless the user model holds exactly one user, the Host added in init.
   */
  fun followHost() = UserManager.getInstance(project).run { startFollowing(users.single()) }
  fun hostAt(tab: String?, id: String = "Run") = invokeAndWait { tw.activeClients["Host"] = ToolWindowLocation(id, tab) }

  init {
    host.solution.userModel.users[RdUserId("Host")] = RdUserModel(RdUserId("Host"), "Host", 0)
  }

  /** A guest gets the plugin's tool window, hidden; a controller none. */
  @Test
  fun pluginToolWindow() {
    start()
    val manager = CodeWithMeToolWindowManager.getInstance(project)
    assertTrue(manager.toolWindowRegistered.value)
    // The window is registered but stays hidden.
    assertFalse(manager.getToolWindow()!!.isVisible)
    exitClient()
    start(FrontendRole.CONTROLLER)
    assertFalse(CodeWithMeToolWindowManager.getInstance(project).toolWindowRegistered.value)
  }

  /** The banner shows while the host shares the tool window's access. */
  @Test
  fun mirrorBanner() {
    start()
    // The banner is whatever sits at the top of the tool window's border layout.
    fun banner() = (runTw().component.layout as BorderLayout).getLayoutComponent(BorderLayout.NORTH)
    assertNull(banner())
    invokeAndWait { run.isSharedAccess.set(true) }
    assertNotNull(banner())
    invokeAndWait { run.isSharedAccess.set(false) }
    assertNull(banner())
    // registered in one batch after a window that has no model ("Session")
    invokeAndWait {
      val manager = ToolWindowManager.getInstance(project)
      manager.unregisterToolWindow("Run")
      manager.windows["Run"] = ToolWindow("Run", project, null, "Run")
      // The event lists "Session", which has no model, before Run, and the banner must still
      // appear once access is shared.
      project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowsRegistered(listOf("Session", "Run"), manager)
      run.isSharedAccess.set(true)
    }
    assertNotNull(banner())
  }

  /** Following selects the lead's tab; a missing one goes to whenMissing. */
  @Test
  fun followTabs() {
    hostAt("b")
    start()
    val a = content("a")
    content("b")
    var missing: String? = null
    followContentsWhenFollowing(project, "Run", project.lifetime) { _, user -> missing = user.name }
    val cm = runTw().contentManager
    // The guest is not following yet, so the first added tab stays selected although the host is
    // on "b".
    assertSame(a, cm.selectedContent)
    invokeAndWait { followHost() }
    assertEquals("b", cm.selectedContent!!.displayName)
    hostAt("a")
    assertSame(a, cm.selectedContent)
    // A tab in another tool window leaves Run's selection unchanged.
    hostAt("b", "Other")
    assertSame(a, cm.selectedContent)
    hostAt("c")
    // The host moved to "c", which Run lacks, so whenMissing receives the host user.
    assertEquals("Host", missing)
  }

  /** A tab's users are the clients the host reports in it. */
  @Test
  fun tabUsers() {
    hostAt("a")
    tw.activeClients["X"] = ToolWindowLocation("Run", "b")
    start()
    val users = ApplicationManager.getApplication().getService(CWMContentTabActionProvider::class.java)!!
      .getUsersFor(project, "Run", content("a"))
    // X is in tab "b", so only Host is reported for "a".
    assertEquals(listOf(ClientId("Host")), users)
  }

  /** Who is active in an editor's document, the lead's tool window, no serverNotify. */
  @Test
  fun focusHost() {
    host.documents["d"] = DocumentModel("x")
    host.solution.getCwmActiveClientsModel().activeClients.run { set("Host", "d"); set("X", "e") }
    hostAt(null)
    start()
    val focus = project.service<CWMUserFocusHost>()
    val ef = EditorFactory.getInstance()
    val editor = ef.allEditors.single()
    // Host is active in document "d", which is this editor's document; X is in "e", which has no
    // editor.
    assertEquals(listOf(ClientId("Host")), focus.getActiveClients(editor, null))
    // An editor on a new document has no active clients; it is created on the Swing thread.
    invokeAndWait { assertEquals(listOf<ClientId>(), focus.getActiveClients(ef.createEditor(Document("x"), project), null)) }
    // There is no lead tool window before following, even though the host is in Run.
    assertNull(focus.getLeadActiveToolWindowId())
    followHost()
    assertEquals("Run", focus.getLeadActiveToolWindowId())
    // Notifying the server is not supported on the guest.
    assertThrows(UnsupportedOperationException::class.java) { focus.serverNotify(editor.document, ClientId("Host")) }
  }
}

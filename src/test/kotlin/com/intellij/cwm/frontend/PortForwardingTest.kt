/*
 * Checks the Port Forwarding tab of the plugin tool window. The tab exists only while forwarding
 * is enabled, and its table follows the host's port list and each port's state.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.frontend.portForwarding.FrontendPortForwardingToolWindowManager
import com.intellij.cwm.plugin.common.portForwarding.PortForwardingToolWindowManager
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowManager
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.codeWithMe.model.RdPortType.*
import com.jetbrains.codeWithMe.model.SocketState.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import javax.swing.*
import javax.swing.SwingUtilities.invokeAndWait

class PortForwardingTest : GuestTestBase() {
  /** The Port Forwarding tab goes with forwarding, its table follows the ports live. */
  @Test
  fun portTable() {
    val pf = host.protocol.portForwardingModel
    pf.enabled.set(true)
    // The port is added before start, so the table's first row comes from the initial list.
    pf.ports += RdForwardedPort(80, TCP, RdPortState(LISTENING, RdSocketAddress("localhost", 8080)))
    start()
    assertSame(project.service<PortForwardingToolWindowManager>(), FrontendPortForwardingToolWindowManager.getInstance(project))
    val cm = CodeWithMeToolWindowManager.getInstance(project).getToolWindow()!!.contentManager
    val table = (cm.findContent("Port Forwarding")!!.component as JScrollPane).viewport.view as JTable
    // Each row as its four column values.
    fun rows() = (0 until table.rowCount).map { r -> (0..3).map { table.getValueAt(r, it) } }
    assertEquals(listOf("Host Port", "Local Port", "Type", "URL"), (0..3).map(table::getColumnName))
    assertEquals(listOf(listOf(80, 8080, "Local TCP", "tcp://localhost:8080")), rows())
    val auto = RdForwardedPort(90, NON_USER_TCP, RdPortState(NOT_INITIALIZED))
    // Adding and removing happen in one Swing call, so the table is read only after both.
    invokeAndWait { pf.ports += auto; pf.ports.removeAt(0) }
    // An uninitialized automatic port shows "Not assigned yet" in both the local port and URL
    // columns.
    assertEquals(listOf(listOf(90, "Not assigned yet", "TCP (auto)", "Not assigned yet")), rows())
    invokeAndWait { auto.rdPortState.set(RdPortState(FAILED, failedReason = "busy")) }
    assertEquals("Failed to assign (busy)", table.getValueAt(0, 3))
    invokeAndWait { pf.enabled.set(false) }
    // Lets the queued tab removal run before the check.
    flush()
    assertNull(cm.findContent("Port Forwarding"))
  }
}

/*
 * Shows the forwarded ports of the frontend protocol's port forwarding model as a read-only table
 * in the Code With Me tool window. When a project session starts, a listener watches the thin
 * client's portForwardingEnabled flag. Each time the flag turns true, onPortForwardingEnabled
 * waits for the tool window to be registered, adds the panel, and removes it later on the UI
 * thread once that period ends. The table model redraws the whole table whenever a port is added,
 * removed or changes state. The scroll pane and table are built once, lazily, on the first
 * getComponent call.
 */
package com.intellij.cwm.frontend.portForwarding

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.cwm.plugin.common.portForwarding.PortForwardingToolWindowManager
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowManager
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.codeWithMe.model.SocketState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.getFrontendAppSession
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingManager
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.table.AbstractTableModel

class FrontendPortForwardingToolWindowManager(project: Project) : PortForwardingToolWindowManager(project) {
  companion object {
    /**
     * The as cast throws ClassCastException if the project registers a different
     * PortForwardingToolWindowManager implementation.
     */
    fun getInstance(project: Project) = project.service<PortForwardingToolWindowManager>() as FrontendPortForwardingToolWindowManager
  }

  class PortForwardingClientSessionListener : ClientSessionListener {
    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      val thinClientPortForwardingManager = ThinClientPortForwardingManager.getInstance(session.appSession)
      val portForwardingManager = getInstance(session.project)
      // whenTrue runs the block with a nested lifetime each time the flag becomes true; that
      // lifetime ends when the flag turns false or the project lifetime ends.
      thinClientPortForwardingManager.portForwardingEnabled.whenTrue(session.project.lifetime) {
        portForwardingManager.onPortForwardingEnabled(it)
      }
    }
  }

  fun onPortForwardingEnabled(enabledLifetime: Lifetime) {
    val toolWindowManager = CodeWithMeToolWindowManager.getInstance(project)

    // Nesting a second whenTrue keeps the panel present only while port forwarding is enabled and
    // the tool window is registered at once.
    toolWindowManager.toolWindowRegistered.whenTrue(enabledLifetime){
      addPanelToToolWindow()

      it.onTermination {
        // Removal is posted to the UI thread instead of running inside the termination callback.
        application.invokeLater {
          //the project may be disposed by the time the callback runs, so check before touching UI components
          if (project.isDisposed) return@invokeLater
          removePanelFromToolWindow()
        }
      }
    }
  }

  class ThinClientPortForwardingTableModel(val model: PortForwardingModel, lifetime: Lifetime) : AbstractTableModel() {
    init {
      // view hands each port its own lifetime lt, so the subscriptions for a port end when that
      // port leaves the list.
      model.ports.view(lifetime) { lt, idx, rdForwardedPort ->
        rdForwardedPort.rdPortState.advise(lt) { fireTableDataChanged() }
        // Refreshes once when the port appears and again when its lifetime ends, covering both
        // insertions and removals.
        lt.bracketIfAlive({ fireTableDataChanged() }, { fireTableDataChanged() })
      }
    }

    override fun getRowCount(): Int = model.ports.size

    /**
     * Must stay in step with the four column branches in getColumnName and getValueAt.
     */
    override fun getColumnCount(): Int = 4

    override fun getColumnName(column: Int): String {
      return when (column) {
        0 -> CodeWithMeFrontendBundle.message("portForwarding.tableHeader.hostPort")
        1 -> CodeWithMeFrontendBundle.message("portForwarding.tableHeader.localPort")
        2 -> CodeWithMeFrontendBundle.message("portForwarding.tableHeader.portType")
        3 -> CodeWithMeFrontendBundle.message("portForwarding.tableHeader.url")
        else -> error("column index must be 0, 1, 2 or 3")
      }
    }

    /**
     * valueOrThrow throws if a port's state has no value yet; the catch below handles only index
     * errors.
     */
    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
      return try {
        when (columnIndex) {
          0 -> model.ports[rowIndex].portNumber
          1 -> {
            val rdPortState = model.ports[rowIndex].rdPortState.valueOrThrow
            when (rdPortState.socketState) {
              //TODO: intl
              SocketState.NOT_INITIALIZED -> "Not assigned yet"
              // A LISTENING state is expected to carry a socketAddress, so the !! throws if it is
              // missing.
              SocketState.LISTENING -> rdPortState.socketAddress!!.port
              SocketState.FAILED -> "Failed to assign (${rdPortState.failedReason})"
            }
          }
          2 -> {
            when (model.ports[rowIndex].type) {
              RdPortType.TCP -> "Local TCP"
              RdPortType.NON_USER_TCP -> "TCP (auto)"
            }
          }
          3 -> {
            val rdPort = model.ports[rowIndex]

            val rdPortState = rdPort.rdPortState.valueOrThrow
            when (rdPortState.socketState) {
              SocketState.NOT_INITIALIZED -> "Not assigned yet"
              SocketState.LISTENING -> {
                when (rdPort.type) {
                  RdPortType.TCP, RdPortType.NON_USER_TCP -> {
                    val protocolName = "tcp"
                    val networkInterface = rdPortState.socketAddress!!.networkInterface
                    "$protocolName://$networkInterface:${rdPortState.socketAddress!!.port}"
                  }
                }
              }
              SocketState.FAILED -> "Failed to assign (${rdPortState.failedReason})"
            }
          }
          else -> error("column index must be 0, 1, 2 or 3")
        }
      } catch (e: IndexOutOfBoundsException) {
        //the list of ports may change while the table reads it
        null
      }
    }

    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = false
  }

  class MyTable(model_: ThinClientPortForwardingTableModel) : JBTable() {
    init {
      // Replaces JBTable's default model, so rows and headers come from the port model.
      model = model_

      setShowColumns(true)

      this.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          if (e == null) {
            return
          }

          val col = columnAtPoint(e.point)

          // Column 3 is the URL column; other values, such as Int port numbers or a null from an
          // unreadable row, fail the String cast and end the handler.
          if (col == 3) {
            val row = rowAtPoint(e.point)
            val value = (this@MyTable.model.getValueAt(row, col) as? String) ?: return

            if (value.startsWith("http://") || value.startsWith("https://")) {
              BrowserUtil.browse(value)
            }
          }
        }
      })
    }

    override fun getColumnName(column: Int): String {
      // Header texts come from the table model's bundle messages.
      return model.getColumnName(column)
    }
  }

  /**
   * Created once on first access and bound to the service lifetime rather than to an enabled
   * period, so the same table is reused each time the panel is added again.
   */
  private val myScrollPane: JComponent by lazy {
    val model = getFrontendAppSession().protocol.portForwardingModel

    JBScrollPane(
      MyTable(ThinClientPortForwardingTableModel(model, getServiceLifetime()))
    )
  }

  private val myComponent by lazy {
    myScrollPane
  }

  /**
   * Every call returns the same lazily built scroll pane instance.
   */
  override fun getComponent(): JComponent = myComponent
}

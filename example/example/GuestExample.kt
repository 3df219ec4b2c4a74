// The start: plays the part of the host client that loads the plugin, and of the remote host.
package example

import com.jetbrains.codeWithMe.model.*
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.thinclient.RemoteHost
import com.jetbrains.thinclient.startClient
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * Plays both sides in one process: the host's models are filled first, then the client starts
 * against them.
 */
fun main() {
  val host = RemoteHost(projectName = "demo", hostUserName = "Host", guestClientId = "Guest")
  val users = host.solution.userModel
  for ((id, name) in listOf("Host" to "Host", "Guest" to "Guest")) {
    // The third argument is the number of users already added, so Host gets 0 and Guest gets 1.
    users.users[RdUserId(id)] = RdUserModel(RdUserId(id), name, users.users.size)
    users.userProperties[RdUserId(id)] = RdUserProperties().apply { connected.set(true) }
  }
  with(host.protocol.portForwardingModel) {
    enabled.set(true)
    ports += RdForwardedPort(8080, RdPortType.TCP, RdPortState(SocketState.LISTENING, RdSocketAddress("localhost", 18080)))
  }
  with(host.protocol.cwmSessionModel) {
    status.set(CWMSessionStatus.FREE_SESSION)
    // 4 × 60,000 ms is 4 minutes, within the 5 minutes that freeSessionMinutesBeforeWarning names.
    freeSessionRemainingTimeMs.set(4 * 60_000L)
  }
  host.solution.getOrCreateExtension(TelephonyModel::class.java).telephonyEnabled.set(true)

  // the connection progress window shows until the host lets the guest in
  host.accepted.set(false)
  // The host lets the guest in after 3 s, from a thread of its own.
  thread { Thread.sleep(3000); host.accepted.set(true) }
  // A null session ends the process with status 0.
  val session = startClient(host) ?: exitProcess(0)
  SwingUtilities.invokeLater {
    // Closing the project frame ends the process.
    WindowManager.getInstance().getFrame(session.project)?.defaultCloseOperation = JFrame.EXIT_ON_CLOSE
  }
}

package com.intellij.cwm.frontend

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.thinclient.FrontendRole
import com.jetbrains.thinclient.RemoteHost
import com.jetbrains.thinclient.startClient
import com.jetbrains.thinclient.ui.DisconnectHelper
import org.junit.jupiter.api.AfterEach
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.util.logging.Handler
import java.util.logging.LogRecord
import javax.swing.SwingUtilities

/**
 * Starts the plugin as its host does, through the stand-in start call, and exits the client after
 * each test, so every test gets a fresh application.
 */
abstract class GuestTestBase {
  /**
   * One host per test instance, so its state outlives restarts within a test.
   */
  val host = RemoteHost()
  lateinit var session: ClientProjectSession
  val project get() = session.project

  fun start(role: FrontendRole = FrontendRole.GUEST, unattended: Boolean = false) {
    // A null session fails the test here.
    session = startClient(host, role, unattended)!!
    flush()
  }

  @AfterEach
  fun exitClient() {
    // Disconnects before exiting, so each test starts with a fresh application.
    DisconnectHelper.disconnect()
    ApplicationManager.getApplication().exit(true, true, false)
    flush()
  }
}

/** Lets the Swing thread run what is queued on it. */
fun flush() = SwingUtilities.invokeAndWait {}

fun waitUntil(condition: () -> Boolean) {
  // Gives up after 5 seconds with IllegalStateException "timed out".
  val end = System.currentTimeMillis() + 5000
  while (!condition()) {
    check(System.currentTimeMillis() < end) { "timed out" }
    // Runs queued Swing work between checks, since most conditions change on that thread.
    flush()
    Thread.sleep(20)
  }
}

/** The showing component named [name] in any window. */
@Suppress("UNCHECKED_CAST")
fun <T : Component> find(name: String): T {
  // Depth-first. The first showing match wins, in window order.
  fun Component.search(): Component? =
    if (this.name == name && isShowing) this else (this as? Container)?.components?.firstNotNullOfOrNull { it.search() }
  return Window.getWindows().firstNotNullOfOrNull { it.search() } as T? ?: error("no component $name")
}

/** What the loggers print while [block] runs. */
fun logsOf(block: () -> Unit): List<String> {
  val lines = mutableListOf<String>()
  val handler = object : Handler() {
    // Loggers may publish from other threads.
    override fun publish(record: LogRecord) { synchronized(lines) { lines += record.message } }
    override fun flush() {}
    override fun close() {}
  }
  // The root logger receives records from every logger that propagates to it.
  val root = java.util.logging.Logger.getLogger("")
  root.addHandler(handler)
  try { block() } finally { root.removeHandler(handler) }
  return synchronized(lines) { lines.toList() }
}

// Stand-in for the host platform: the connection progress window.
package com.intellij.platform.frontend.split.connection.comms

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface ConnectionProgressWindow {
  val pinHandler: SecureWirePinHandler
  val isCancelled: Flow<Boolean>
}

interface ConnectionProgressWindowProvider {
  fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow?
}

/** Shows the secure connection's pin, for the user to compare with the host's. */
interface SecureWirePinHandler {
  fun handlePin(pin: ByteArray)
}

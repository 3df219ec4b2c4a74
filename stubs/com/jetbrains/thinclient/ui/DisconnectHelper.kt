// Stand-in for the host platform: leaving the session.
package com.jetbrains.thinclient.ui

import com.jetbrains.thinclient.currentAppSession

object DisconnectHelper {
  fun disconnect() = currentAppSession?.run {
    connected.value = false
    definition.terminate()
  }
}

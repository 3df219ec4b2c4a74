/*
 * Supplies the connection progress dialog to the split frontend's connection code, but only
 * outside unattended mode.
 */
package com.intellij.cwm.frontend.ui

import com.intellij.platform.frontend.split.connection.comms.ConnectionProgressWindow
import com.intellij.platform.frontend.split.connection.comms.ConnectionProgressWindowProvider
import kotlinx.coroutines.CoroutineScope

internal class CWMConnectionProgressWindowProvider : ConnectionProgressWindowProvider {

  /**
   * Returns null in unattended mode, so no window is shown there.
   */
  override fun createConnectionProgressWindow(isUnattendedMode: Boolean, cs: CoroutineScope): ConnectionProgressWindow? {
    if (!isUnattendedMode) {
      return CWMConnectionProgressDialog(cs)
    }
    return null
  }
}

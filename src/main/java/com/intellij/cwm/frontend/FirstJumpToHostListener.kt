/*
 * Runs when a project session starts on a frontend that is not the controller. For the session's
 * lifetime, it watches the project's users and jumps the local view to the host.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.connection.ClientSessionListener

class FirstJumpToHostListener : ClientSessionListener {
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    if (FrontendProcessInfo.isController()) return

    val users = UserManager.getInstance(session.project)
    // The view callback covers users already present and users added later, so a host who appears
    // after startup is still jumped to.
    users.users.view(lifetime) { _, pair ->
      if (pair.second.isHost()) {
        thisLogger().info("jumping to host on the startup...")
        users.jumpTo(pair.second)
      }
    }
  }
}

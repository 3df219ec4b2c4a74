/*
 * Requests the project's ClosedToolbarNotification service when a project session starts on a
 * frontend that is not the controller, so the service gets created then.
 */
package com.intellij.cwm.frontend

import com.intellij.cwm.plugin.common.toolbar.ClosedToolbarNotification
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.connection.ClientSessionListener

private class ThinClientClosedToolbarNotificationListener : ClientSessionListener {
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    if (FrontendProcessInfo.isController()) {
      return
    }
    // The returned instance is discarded; the call only forces the service to exist.
    session.project.service<ClosedToolbarNotification>()
  }
}

/*
 * Raises the minutes-left warning for guests while a free session runs out. When a project session
 * starts, it watches the session status. While the status is FREE_SESSION, it maps the remaining
 * time to a warn flag, and a true flag shows the GuestNotifications warning for that project.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.map
import com.jetbrains.rdclient.connection.ClientSessionListener
import java.util.concurrent.TimeUnit

/**
 * Shows a notification for the N minutes left message
 */
internal class ThinClientRemainingTimeListener : ClientSessionListener {
  /**
   * Non-guest processes return here without subscribing to anything.
   */
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    if (!FrontendProcessInfo.isGuest()) return

    val statusService = CwmConnectionStatusService.getInstance()
    statusService.sessionStatus.view(lifetime) { lt, status ->
      if (status == CWMSessionStatus.FREE_SESSION) {
        // The inner subscription lives on lt, which ends when the status changes. With a threshold
        // of 5, 299999 ms becomes 4 minutes, and since 4 ≤ 5 the warning is shown. A null time
        // never warns.
        statusService.freeSessionRemainingTimeMs.map { timeMs ->
          timeMs != null && TimeUnit.MILLISECONDS.toMinutes(timeMs) <= statusService.freeSessionMinutesBeforeWarning
        }.advise(lt) { shouldWarn ->
          if (shouldWarn) GuestNotifications.showNMinutesLeftNotification(session.project)
        }
      }
    }
  }
}

/*
 * Shows guest notifications when a telephony session starts and again when it ends, only in the
 * old UI.
 */
package com.intellij.cwm.frontend.telephony

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.cwm.plugin.common.telephony.TelephonySessionListener
import com.intellij.openapi.project.Project
import com.intellij.ui.ExperimentalUI
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientTelephonyNotificationSender(private val project: Project) : TelephonySessionListener {
  override fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession) {
    // In the new UI neither notification is shown, because no termination handler is registered
    // either.
    if (ExperimentalUI.isNewUI()) return
    GuestNotifications.showTelephonyEnabledNotification(project)
    lifetime.onTermination {
      GuestNotifications.showTelephonyDisabledNotification(project)
    }
  }
}

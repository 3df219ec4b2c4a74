/*
 * Toolbar action that disconnects the thin client and logs the leave; DumbAware keeps it usable
 * during indexing.
 */
package com.intellij.cwm.frontend.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.platform.split.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.thinclient.ui.DisconnectHelper

class DisconnectAction: AnAction(), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    DisconnectHelper.disconnect()
    // The leave event is logged for the event's project after disconnect is requested.
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onLeaveSessionAtClient(e.project)
  }
}

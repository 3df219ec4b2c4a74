// Stand-in for the host platform: client action hooks.
package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.ex.ActionUtil.UNSATISFIED_PERMISSIONS
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.ide.core.permissions.impl.IdePermissionManager
import com.jetbrains.rdclient.actions.cwm.FrontendPresentationDecorator
import com.jetbrains.thinclient.currentAppSession
import com.jetbrains.thinclient.services.*

object FrontendActions {
  private val permissionsApi get() = Registry.`is`("ide.permissions.api.enabled")

  /** With the permissions API on, ungranted permissions the host names disable the action. */
  fun afterUpdate(actionId: String, action: AnAction, event: AnActionEvent) {
    if (permissionsApi) event.presentation.putClientProperty(UNSATISFIED_PERMISSIONS,
      currentAppSession?.host?.actionPermissions?.get(actionId)?.filterNot(IdePermissionManager.getInstance()::isGranted)?.ifEmpty { null }?.also { event.presentation.isEnabled = false })
    ExtensionPointName<FrontendPresentationDecorator>("com.intellij.frontendPresentationDecorator").extensionList.forEach {
      it.decorate(actionId, action, event)
      it.decorate(action, event)
    }
  }

  fun perform(actionId: String, action: AnAction, event: AnActionEvent) {
    val manager by lazy { service<ThinClientPermissionInteractionManager>() }
    when {
      !FrontendProcessInfo.isGuest() -> action.actionPerformed(event)
      permissionsApi && event.presentation.getClientProperty(UNSATISFIED_PERMISSIONS) != null -> manager.notifyNotPermitted(action, event)
      !permissionsApi && ThinClientPermissionHost.getAccessRequirements(actionId)?.let(ThinClientPermissionHost::areSatisfied) == false ->
        manager.notifyNotPermitted(actionId, event)
      else -> action.actionPerformed(event)
    }
  }
}

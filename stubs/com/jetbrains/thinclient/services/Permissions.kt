// Stand-in for the host platform: guest permissions.
package com.jetbrains.thinclient.services

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.components.service
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.thinclient.currentAppSession

object ThinClientPermissionHost {
  fun getInstance() = this

  fun getAccessRequirements(actionId: String, action: AnAction? = null) = currentAppSession?.host?.actionRequirements?.get(actionId)

  /** Never owner-only; each level at most the granted one of its kind (none granted: the lowest). */
  fun areSatisfied(requirements: AccessRequirements) = requirements is AccessRequirements.Listed && requirements.levels.all { level ->
    val granted = currentAppSession?.host?.grantedLevels.orEmpty().firstOrNull { it.javaClass == level.javaClass }
    ((granted as Enum<*>?)?.ordinal ?: 0) >= (level as Enum<*>).ordinal
  }
}

interface ThinClientPermissionInteractionManager {
  fun notifyNotPermitted(frontendActionId: String, event: AnActionEvent)
  fun notifyNotPermitted(action: AnAction, event: AnActionEvent)
  fun askForPermissions(level: PermissionsRequestLevel, place: String)
  fun decorateActionPresentation(presentation: Presentation, place: String)

  companion object {
    fun askForPermissions(level: PermissionsRequestLevel, place: String) =
      service<ThinClientPermissionInteractionManager>().askForPermissions(level, place)
  }
}

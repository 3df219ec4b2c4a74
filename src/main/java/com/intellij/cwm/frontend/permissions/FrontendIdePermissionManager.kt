/*
 * Answers IDE permission checks on the frontend. A process that isn't a guest is granted
 * everything, while a guest's permission is mapped to an access level and checked against the
 * thin-client permission host.
 */
package com.intellij.cwm.frontend.permissions

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.platform.ide.core.permissions.impl.IdePermission
import com.intellij.platform.ide.core.permissions.impl.IdePermissionManager
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.intellij.cwm.plugin.common.permissions.toLevel

class FrontendIdePermissionManager : IdePermissionManager {
  override fun isGranted(permission: IdePermission): Boolean {
    if (!FrontendProcessInfo.isGuest()) return true

    val level = permission.toLevel()
    // A permission with no matching level is denied and logged rather than granted.
    if (level == null) {
      logger.warn("Unknown permission: $permission")
      return false
    }

    return ThinClientPermissionHost.getInstance().areSatisfied(AccessRequirements.of(level))
  }

  companion object {
    private val logger = logger<FrontendIdePermissionManager>()
  }
}

// Stand-in for the host platform: permission checks.
package com.intellij.platform.ide.core.permissions.impl

import com.intellij.openapi.components.service

data class IdePermission(val id: String)

interface IdePermissionManager {
  fun isGranted(permission: IdePermission): Boolean

  companion object {
    fun getInstance(): IdePermissionManager = service()
  }
}

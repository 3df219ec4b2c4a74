/*
 * Converts access requirements and protocol model permission levels into the platform's
 * PermissionsRequestLevel values.
 */
package com.intellij.cwm.frontend.permissions

import com.jetbrains.codeWithMe.model.PermissionsLevelModel
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel

fun AccessRequirements.getRequestLevel(): PermissionsRequestLevel {
  // Only requirements equal to exactly AccessRequirements.of(FileAccessLevel.FullAccess) map to
  // EDIT_FILES; any other requirement set asks for FULL_ACCESS.
  if (this == AccessRequirements.of(FileAccessLevel.FullAccess)) {
    return PermissionsRequestLevel.EDIT_FILES
  }
  else {
    return PermissionsRequestLevel.FULL_ACCESS
  }
}

fun PermissionsLevelModel.fromModel(): PermissionsRequestLevel {
  // The when has no else, so adding a PermissionsLevelModel value stops compilation until it is
  // mapped here.
  return when (this) {
    PermissionsLevelModel.FULL_ACCESS -> PermissionsRequestLevel.FULL_ACCESS
    PermissionsLevelModel.EDIT_FILES -> PermissionsRequestLevel.EDIT_FILES
  }
}

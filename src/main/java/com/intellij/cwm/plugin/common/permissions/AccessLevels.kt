package com.intellij.cwm.plugin.common.permissions

import com.intellij.platform.ide.core.permissions.impl.IdePermission
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.platform.codeWithMe.permissions.*

/** What a guest lacks to run an action. */
sealed interface AccessLevel

/** A lack the guest can ask the host to lift, by asking for [level]. */
class AccessLevelImpl(val level: PermissionsRequestLevel) : AccessLevel

/** A lack no access level covers, such as an owner-only permission. */
class UnknownAccessLevel(val permission: IdePermission) : AccessLevel

/**
 * Any permission with no access level makes the lack unknown; file write access alone asks for edit-files
 * access, anything else for full access.
 */
fun getAccessLevel(unsatisfiedPermissions: List<IdePermission>): AccessLevel {
  // The first permission with no level ends the search, because the return inside map skips the
  // rest.
  val levels = unsatisfiedPermissions.map { it.toLevel() ?: return UnknownAccessLevel(it) }
  // An empty list asks for full access. For example, [file.write] asks for EDIT_FILES, while
  // [file.write, run] or [file.read] asks for FULL_ACCESS.
  val onlyFiles = levels.isNotEmpty() && levels.all { it == FileAccessLevel.FullAccess }
  return AccessLevelImpl(if (onlyFiles) PermissionsRequestLevel.EDIT_FILES else PermissionsRequestLevel.FULL_ACCESS)
}

/**
 * Any other id gives null, which makes the lack unknown.
 */
fun IdePermission.toLevel(): AccessLevelMarker? = when (id) {
  "file.read" -> FileAccessLevel.Readonly
  "file.write" -> FileAccessLevel.FullAccess
  "run" -> RunAccessLevel.Run
  "terminal" -> TerminalAccessLevel.FullAccess
  "toolwindow" -> ToolWindowAccessLevel.FullAccess
  else -> null
}

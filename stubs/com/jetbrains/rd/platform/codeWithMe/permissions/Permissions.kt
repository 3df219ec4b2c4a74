// Stand-in for the host platform: guest access levels.
package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

// Lowest first: a granted level satisfies every lower one of its kind.
enum class FileAccessLevel : AccessLevelMarker { Disabled, Readonly, FullAccess }

enum class RunAccessLevel : AccessLevelMarker { Disabled, Run }

enum class TerminalAccessLevel : AccessLevelMarker { Disabled, Readonly, FullAccess }

enum class ToolWindowAccessLevel : AccessLevelMarker { Disabled, Readonly, FullAccess }

object AccessLevels {
  val maxValues = listOf<AccessLevelMarker>(FileAccessLevel.FullAccess, RunAccessLevel.Run, TerminalAccessLevel.FullAccess, ToolWindowAccessLevel.FullAccess)
}

enum class PermissionsMode(
  val fileAccess: FileAccessLevel?,
  val runAccess: RunAccessLevel?,
  val terminalAccess: TerminalAccessLevel?,
  val toolWindowAccess: ToolWindowAccessLevel?,
) {
  FullAccess(FileAccessLevel.FullAccess, RunAccessLevel.Run, TerminalAccessLevel.FullAccess, ToolWindowAccessLevel.FullAccess),
  EditFiles(FileAccessLevel.FullAccess, RunAccessLevel.Disabled, TerminalAccessLevel.Readonly, ToolWindowAccessLevel.Readonly),
  Readonly(FileAccessLevel.Readonly, RunAccessLevel.Disabled, TerminalAccessLevel.Readonly, ToolWindowAccessLevel.Readonly),
  Custom(null, null, null, null);

  fun toFusValue() = name
}

enum class PermissionsRequestLevel {
  FULL_ACCESS, EDIT_FILES;

  fun toFusValue() = name
}

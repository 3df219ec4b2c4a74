// Stand-in for the host platform: what an action requires of the client running it.
package com.jetbrains.rd.actions

interface AccessLevelMarker

sealed class AccessRequirements {
  /** Only the host's own user. */
  data object Owner : AccessRequirements()

  data class Listed(val levels: List<AccessLevelMarker>) : AccessRequirements()

  companion object {
    fun of(vararg levels: AccessLevelMarker) = Listed(levels.toList())
  }
}

// Stand-in for the host platform: action access requirements.
package com.jetbrains.rd.actions

interface AccessLevelMarker

sealed class AccessRequirements {
  data object Owner : AccessRequirements()

  data class Listed(val levels: List<AccessLevelMarker>) : AccessRequirements()

  companion object {
    fun of(vararg levels: AccessLevelMarker) = Listed(levels.toList())
  }
}

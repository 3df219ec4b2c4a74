// Stand-in for the host platform: this client's role.
package com.intellij.platform.frontend.split

import com.jetbrains.thinclient.FrontendRole

object FrontendProcessInfo {
  /** Set by the start. */
  internal var role: FrontendRole? = null

  fun isGuest() = role == FrontendRole.GUEST

  fun isController() = role == FrontendRole.CONTROLLER
}

// Stand-in for the host platform: unattended control session.
package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.codeWithMe.model.UnattendedHostModel
import com.jetbrains.rd.util.reactive.Property

class UnattendedSession(val model: UnattendedHostModel?)

object ThinClientUnattendedHostControlHost {
  /** Set while an unattended client is connected. */
  val session = Property<UnattendedSession?>(null)

  fun getInstance() = this
}

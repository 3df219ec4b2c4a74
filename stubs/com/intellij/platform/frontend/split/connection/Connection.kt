// Stand-in for the host platform: connection info.
package com.intellij.platform.frontend.split.connection

import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.thinclient.currentAppSession

object FrontendProjectKeys {
  val projectRdCodeWithMe = Key.create<RdCodeWithMeProject>("frontend.project.info")
}

object ConnectionInfoProvider {
  /** Null before the first connection. */
  val sessionId get() = currentAppSession?.host?.sessionId
}

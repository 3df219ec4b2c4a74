package com.intellij.cwm.frontend.telephony

import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.frontend.split.connection.ConnectionInfoProvider

/**
 * Builds the room URL from the conference server setting and the session id, so every guest of a
 * session meets in the same room; null while no server is set.
 */
internal class ServerSettingJitsiUrlProvider : JitsiUrlProvider {
  override fun getJitsiUrl(): String? {
    // A blank setting counts as unset.
    val server = Registry.stringValue("cwm.telephony.server.url")?.takeIf { it.isNotBlank() } ?: return null
    // All trailing slashes are dropped: a server of "x//" and session id "s1" give "x/s1".
    return "${server.trimEnd('/')}/${ConnectionInfoProvider.sessionId}"
  }
}
